/*
 * Checks MainActivity, the home screen. It covers the category grid, the coach pager that advances
 * by itself, reloading on resume with and without the service, the exit dialog, the drawer, and
 * the screens that taps start. openHome builds the activity and waits until the pager has an
 * adapter, which marks the first load as done. Started screens are read back one at a time with
 * nextStarted, so each click is asserted before the next click is made.
 */
package com.alriza.betx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class HomeTest extends AppTestBase {

    private MainActivity openHome() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ViewPager coaches = home.findViewById(R.id.pager);
        waitUntil(() -> coaches.getAdapter() != null);
        return home;
    }

    /**
     * Reduces the next started intent to its component class name, for checks that care only about
     * which screen opened.
     */
    private String startedScreen() {
        return nextStarted().getComponent().getClassName();
    }

    @Test
    public void startShowsCategoryGridAndCoachStripThatAdvancesByItself() throws Exception {
        MainActivity home = openHome();
        // Startup must write at least one log line under this tag.
        assertFalse(ShadowLog.getLogsForTag("AppMetrica").isEmpty());
        RecyclerView grid = home.findViewById(R.id.gridView);
        // The grid uses three columns and holds five categories. The pager holds four coaches and
        // starts on page 0.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(5, grid.getAdapter().getItemCount());
        final ViewPager coaches = home.findViewById(R.id.pager);
        assertEquals(4, coaches.getAdapter().getCount());
        assertEquals(0, coaches.getCurrentItem());
        // Reaching page 1 with no swipe shows that the pager moves on a timer.
        waitUntil(() -> coaches.getCurrentItem() == 1);
    }

    @Test
    public void aResumeDuringTheLoadLeavesNoDialogUpAndNoTileTwice() throws Exception {
        // Tasks are held so the pause and resume land while the first load is still outstanding.
        // runHeld lets the held work run afterwards.
        holdTasks();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.pause().resume();
        runHeld();
        MainActivity home = controller.get();
        // Counts of exactly 4 and 5 after two loads show that the second load replaced the tiles
        // rather than appending. No dialog shown along the way may still be showing.
        assertEquals(4, ((ViewPager) home.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(5, ((RecyclerView) home.findViewById(R.id.gridView)).getAdapter().getItemCount());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    /**
     * Counts live threads whose names start with "Timer-", the prefix java.util.Timer gives its
     * thread by default.
     */
    private static long timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void aReloadKeepsOneTimerAndTheShownTilesStayUsableWhenAReloadFails() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        final ViewPager coaches = home.findViewById(R.id.pager);
        waitUntil(() -> coaches.getAdapter() != null);
        final long timers = timerThreads();
        // The first adapter is kept so the reload can be detected by a new adapter appearing. The
        // timer thread count must then return to its earlier value, so a reload leaves no extra
        // timer running.
        final PagerAdapter first = coaches.getAdapter();
        controller.pause().resume();
        waitUntil(() -> coaches.getAdapter() != first);
        waitUntil(() -> timerThreads() == timers);

        // With the service stopped, the reload fails and shows the errorNoData toast. The grid
        // from the earlier load must still answer taps with its category data.
        service.stop();
        controller.pause().resume();
        waitUntil(() -> home.getString(R.string.errorNoData).equals(lastToast()));
        RecyclerView grid = home.findViewById(R.id.gridView);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("Swimming", nextStarted().getStringExtra("cat_name"));
    }

    @Test
    public void backAsksWhetherToLeaveAndYesClosesTheApp() throws Exception {
        MainActivity home = openHome();
        // Back does not finish the activity directly. It shows a dialog with the exitDialog
        // message, and the activity is finishing only after the positive button is clicked and the
        // main looper is idled.
        home.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.exitDialog), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void categoryCoachViewAllAndSearchOpenTheirScreens() throws Exception {
        MainActivity home = openHome();
        RecyclerView grid = home.findViewById(R.id.gridView);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent category = nextStarted();
        assertEquals(CategoryDetails.class.getName(), category.getComponent().getClassName());
        // Position 1 is the second category, and its id, name, image and description travel as
        // string extras.
        assertEquals("2", category.getStringExtra("cat_id"));
        assertEquals("Swimming", category.getStringExtra("cat_name"));
        assertEquals("cat_swimming.png", category.getStringExtra("cat_image"));
        assertTrue(category.getStringExtra("cat_description").startsWith("Strokes"));

        ViewPager coaches = home.findViewById(R.id.pager);
        // Only pages the pager has created are children here. equals(1) compares against a boxed
        // Integer, so the photo must carry the Integer 1 as its tag to be tapped.
        for (int i = 0; i < coaches.getChildCount(); i++) {
            View photo = coaches.getChildAt(i).findViewById(R.id.SliderImage);
            if (photo.getTag().equals(1)) {
                photo.performClick();
            }
        }
        Intent coach = nextStarted();
        assertEquals(CoachDetailsActivity.class.getName(), coach.getComponent().getClassName());
        assertEquals("102", coach.getStringExtra("Coach_ID"));

        home.findViewById(R.id.btn_viewall).performClick();
        assertEquals(CoachList.class.getName(), startedScreen());
        home.findViewById(R.id.btn_search).performClick();
        assertEquals(SearchActivitys.class.getName(), startedScreen());
    }

    @Test
    public void drawerOpensFromItsButtonAndLeadsToLoginUntilAUserIsStored() throws Exception {
        MainActivity home = openHome();
        home.findViewById(R.id.img_btn).performClick();
        View screen = home.getWindow().getDecorView();
        // The drawer opens through an animation. The looper is advanced 50 ms twenty times, about
        // one second in all, and the decor view is drawn onto a screen-sized bitmap each frame
        // before isDrawerOpen is checked.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 20; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            screen.draw(canvas);
        }
        assertTrue(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));

        // Home and courses open without a stored user. Requests and profile lead to LoginActivity
        // until login stores a trainee, after which they open StatListActivity and
        // TraineeProfileActivity.
        home.findViewById(R.id.nav_home).performClick();
        assertEquals(MainActivity.class.getName(), startedScreen());
        home.findViewById(R.id.nav_courses).performClick();
        assertEquals(FindCourseActivity.class.getName(), startedScreen());
        home.findViewById(R.id.nav_requests).performClick();
        assertEquals(LoginActivity.class.getName(), startedScreen());
        home.findViewById(R.id.nav_profile).performClick();
        assertEquals(LoginActivity.class.getName(), startedScreen());

        login("1", "trainee", "Ali");
        home.findViewById(R.id.nav_requests).performClick();
        assertEquals(StatListActivity.class.getName(), startedScreen());
        home.findViewById(R.id.nav_profile).performClick();
        assertEquals(TraineeProfileActivity.class.getName(), startedScreen());
    }
}
