/*
 * Checks StatListActivity, the list of a user's requests. Trainees see their orders with coach
 * names, coaches see orders made to them with trainee names, a popup menu narrows the list to one
 * status, and tapping a row opens OrderStatusActivity with that order's id. screen and list are
 * set by openRequests, which waits for the list's adapter, and every helper reads them.
 */
package com.alriza.betx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

public class RequestsTest extends AppTestBase {
    private StatListActivity screen;
    private ListView list;

    private void openRequests(String uid, String utype, String name) throws Exception {
        login(uid, utype, name);
        screen = Robolectric.buildActivity(StatListActivity.class).setup().get();
        list = screen.findViewById(R.id.ll_newrequest);
        waitUntil(() -> list.getAdapter() != null);
    }

    /**
     * Renders a row through the adapter with no recycled view and returns its texts in view order,
     * each label followed by its value.
     */
    private List<String> row(int position) {
        ListAdapter adapter = list.getAdapter();
        return texts(adapter.getView(position, null, list));
    }

    /** The status of every row shown, in order. */
    private List<String> statuses() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            List<String> texts = row(i);
            // The status is the last text in a row.
            out.add(texts.get(texts.size() - 1));
        }
        return out;
    }

    private void filter(int item) {
        // Opens the popup the settings button shows, then fires its click listener directly with
        // the given menu item.
        screen.showMenu(screen.findViewById(R.id.btn_setting));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    private String openedOrder(int position) {
        // A row click must start OrderStatusActivity, and the Order_Id extra is returned.
        shadowOf(list).performItemClick(position);
        Intent opened = nextStarted();
        assertEquals(OrderStatusActivity.class.getName(), opened.getComponent().getClassName());
        return opened.getStringExtra("Order_Id");
    }

    @Test
    public void aTraineeSeesOwnOrdersNewestFirstAndARowOpensItsStatus() throws Exception {
        openRequests("1", "trainee", "Ali Hassan");
        assertEquals(Arrays.asList("Cancelled", "Completed", "Pending"), statuses());
        assertEquals(Arrays.asList("Coach :", "Lina Farouk", "Date of request :", "5-1-2025 8:0 AM", "Status :",
                "Cancelled"), row(0));
        assertEquals("Omar Haddad", row(2).get(1));
        assertEquals("3", openedOrder(1));
    }

    @Test
    public void theMenuShowsOneStatusAndRowsThenOpenTheOrdersShown() throws Exception {
        openRequests("1", "trainee", "Ali Hassan");
        // Positions after a filter refer to the filtered rows. Under i4 only Completed remains and
        // position 0 opens order 3; under i1 only Pending remains and position 0 opens order 1.
        filter(R.id.i4);
        assertEquals(Arrays.asList("Completed"), statuses());
        assertEquals("3", openedOrder(0));
        filter(R.id.i1);
        assertEquals(Arrays.asList("Pending"), statuses());
        assertEquals("1", openedOrder(0));
        filter(R.id.i5);
        assertEquals("7", openedOrder(0));
        filter(R.id.i2);
        assertTrue(statuses().isEmpty());
        filter(R.id.i3);
        assertTrue(statuses().isEmpty());
    }

    @Test
    public void aRotationWhileLoadingClosesTheOldDialogAndTheNewScreenLoads() throws Exception {
        login("1", "trainee", "Ali Hassan");
        holdTasks();
        // Tasks are held so the recreate happens during the first load. The old loading dialog
        // must be closed by then, and the list is read from the new activity after runHeld.
        ActivityController<StatListActivity> controller = Robolectric.buildActivity(StatListActivity.class).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        controller.recreate();
        assertFalse(loading.isShowing());
        runHeld();
        list = controller.get().findViewById(R.id.ll_newrequest);
        assertEquals(Arrays.asList("Cancelled", "Completed", "Pending"), statuses());
    }

    @Test
    public void aCoachSeesTheOrdersMadeToThemWithTheTraineesNames() throws Exception {
        openRequests("101", "coach", "Omar Haddad");
        assertEquals(Arrays.asList("Accepted", "Pending"), statuses());
        // For a coach the first label is "Trainee :" instead of "Coach :", and under i2 the first
        // row opens order 2.
        assertEquals(Arrays.asList("Trainee :", "Mona Adel"), row(0).subList(0, 2));
        assertEquals(Arrays.asList("Trainee :", "Ali Hassan"), row(1).subList(0, 2));
        filter(R.id.i2);
        assertEquals("2", openedOrder(0));
    }
}
