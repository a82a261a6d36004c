/*
 * Checks OrderStatusActivity against the order service. It covers what an order shows, which
 * action buttons a trainee or coach gets for each order, that a tap stores the new status, and how
 * fetch failures and refused changes are reported. openOrder logs a user in, passes the order id
 * as the Order_Id extra and waits for the trainee name to fill. statusAtService reads the status
 * back from the service, so the asserts check stored state and not only the toast.
 */
package com.alriza.betx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alriza.utils.HttpHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OrderStatusTest extends AppTestBase {

    /**
     * A non-empty trainee name marks the order as loaded. The failure test relies on that field
     * staying empty.
     */
    private OrderStatusActivity openOrder(String orderId, String uid, String utype) throws Exception {
        login(uid, utype, "User " + uid);
        Intent intent = new Intent(app, OrderStatusActivity.class).putExtra("Order_Id", orderId);
        OrderStatusActivity screen = Robolectric.buildActivity(OrderStatusActivity.class, intent).setup().get();
        final TextView trainee = screen.findViewById(R.id.txt_trainee_name);
        waitUntil(() -> trainee.length() > 0);
        return screen;
    }

    /**
     * Hidden buttons are skipped, so the list holds only visible labels, with request1 before
     * request2, and is empty when no action is offered.
     */
    private static List<String> buttons(OrderStatusActivity screen) {
        List<String> out = new ArrayList<>();
        for (int id : new int[]{R.id.btn_request1, R.id.btn_request2}) {
            Button button = screen.findViewById(id);
            if (button.getVisibility() == View.VISIBLE) {
                out.add(button.getText().toString());
            }
        }
        return out;
    }

    private static void tap(OrderStatusActivity screen, int button) throws Exception {
        screen.findViewById(button).performClick();
        // The latest dialog after the click is the progress dialog, and the tap counts as done
        // once it stops showing, whatever the outcome.
        final Dialog progress = ShadowDialog.getLatestDialog();
        waitUntil(() -> !progress.isShowing());
    }

    private String statusAtService(String orderId) throws Exception {
        // Builds the URL from the service base string plus the order_details path, then unpacks
        // data.order_id.status.
        String body = new HttpHandler().makeServiceCall(app.getString(R.string.service) + "api/order_details.php?order_id=" + orderId);
        return new JSONObject(body).getJSONObject("data").getJSONObject("order_id").getString("status");
    }

    @Test
    public void aTraineeSeesTheOrderAndCancelsIt() throws Exception {
        OrderStatusActivity screen = openOrder("1", "1", "trainee");
        List<String> shown = texts(screen.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Football Basics", "Football (by Omar Haddad)",
                "King Fahd Sports Park, Olaya Street, Riyadh", "Ali Hassan", "11 Years 4 Months", "0551000001",
                "ali@betx.test", "145 cm", "38 kg")));
        // Order 1 for its own trainee offers one button, labelled with the cancelled string.
        // Tapping it shows update_msg, finishes the screen and stores Cancelled.
        assertEquals(Arrays.asList(screen.getString(R.string.cancelled)), buttons(screen));

        tap(screen, R.id.btn_request1);
        assertEquals(screen.getString(R.string.update_msg), lastToast());
        assertTrue(screen.isFinishing());
        assertEquals("Cancelled", statusAtService("1"));
    }

    @Test
    public void theButtonsFollowTheRoleAndTheStatus() throws Exception {
        // Each line pairs an order id with a user. A coach may see Accept and Reject on one order
        // and Mark as completed on another, while some orders offer nothing to either role.
        assertEquals(Arrays.asList("Cancel request"), buttons(openOrder("2", "2", "trainee")));
        assertEquals(Arrays.asList("Accept", "Reject"), buttons(openOrder("1", "101", "coach")));
        assertEquals(Arrays.asList("Mark as completed"), buttons(openOrder("5", "103", "coach")));
        assertEquals(Arrays.asList(), buttons(openOrder("3", "1", "trainee")));
        assertEquals(Arrays.asList(), buttons(openOrder("7", "1", "trainee")));
        assertEquals(Arrays.asList(), buttons(openOrder("6", "102", "coach")));
        assertEquals(Arrays.asList(), buttons(openOrder("3", "102", "coach")));
    }

    @Test
    public void theCoachsButtonsSendTheirOwnStatus() throws Exception {
        // btn_request2 on order 4 stores Rejected, while btn_request1 on order 2 stores Completed,
        // so what a button sends depends on the order it is shown for.
        tap(openOrder("4", "103", "coach"), R.id.btn_request2);
        assertEquals("Rejected", statusAtService("4"));
        tap(openOrder("2", "101", "coach"), R.id.btn_request1);
        assertEquals("Completed", statusAtService("2"));
    }

    @Test
    public void anOrderThatCannotBeFetchedIsReportedInsteadOfShown() throws Exception {
        login("1", "trainee", "Ali");
        // With the service stopped, the fetch fails, the complain_error toast appears and the
        // trainee name stays empty.
        service.stop();
        Intent intent = new Intent(app, OrderStatusActivity.class).putExtra("Order_Id", "1");
        OrderStatusActivity screen = Robolectric.buildActivity(OrderStatusActivity.class, intent).setup().get();
        waitUntil(() -> screen.getString(R.string.complain_error).equals(lastToast()));
        assertEquals(0, ((TextView) screen.findViewById(R.id.txt_trainee_name)).length());
    }

    @Test
    public void theServiceRefusesAChangeFromSomeoneElseAndTheScreenStays() throws Exception {
        // A trainee and a coach who do not own order 1 both open it, but the service refuses their
        // change. Its message becomes the toast, each screen stays open, and the status stays
        // Pending.
        OrderStatusActivity otherTrainee = openOrder("1", "2", "trainee");
        tap(otherTrainee, R.id.btn_request1);
        assertEquals("This order is not yours", lastToast());
        assertFalse(otherTrainee.isFinishing());

        OrderStatusActivity otherCoach = openOrder("1", "102", "coach");
        tap(otherCoach, R.id.btn_request1);
        assertEquals("This order is not yours", lastToast());
        assertFalse(otherCoach.isFinishing());
        // Exactly two toasts means each refused tap showed one message and no success toast
        // followed.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Pending", statusAtService("1"));
    }
}
