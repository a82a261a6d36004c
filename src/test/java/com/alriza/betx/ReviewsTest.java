/*
 * Drives CoachReviewActivity under Robolectric against the web service that the base class runs,
 * and checks the rating list, the detail view, the add-review form and posting. Each test opens
 * the screen with a Coach_ID extra and an optional uid extra. It then clicks views and reads the
 * toasts, the dialogs and the children of the overlay container. Forms open inside rl_infodialog,
 * and while one is open the list and the add button are disabled; closing the form enables them
 * again.
 */
package com.alriza.betx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ReviewsTest extends AppTestBase {

    /**
     * Builds the activity through its whole lifecycle with the two extras the screen reads, and
     * uid may be null. The method returns only once the list has an adapter, so the ratings call
     * has answered before any test asserts.
     */
    private CoachReviewActivity openReviews(String coachId, String uid) throws Exception {
        Intent intent = new Intent(app, CoachReviewActivity.class).putExtra("Coach_ID", coachId).putExtra("uid", uid);
        CoachReviewActivity reviews = Robolectric.buildActivity(CoachReviewActivity.class, intent).setup().get();
        ListView list = reviews.findViewById(R.id.list_review);
        waitUntil(() -> list.getAdapter() != null);
        return reviews;
    }

    /**
     * The container that holds the detail and add-review forms; tests count its children to tell
     * whether a form is open.
     */
    private static ViewGroup overlay(CoachReviewActivity reviews) {
        return reviews.findViewById(R.id.rl_infodialog);
    }

    /**
     * Inflates a fresh row from the adapter with no recycled view, so a row's contents can be read
     * without the list having laid it out.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void listsTheCoachsRatingsAndARowShowsItsReview() throws Exception {
        CoachReviewActivity reviews = openReviews("101", null);
        ListView list = reviews.findViewById(R.id.list_review);
        // Coach 101 has two ratings in the seed data. A row's texts are expected to be the name's
        // first letter, the user name and the comment.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(Arrays.asList("A", "Ali Hassan", "Great coach, very clear explanations."), texts(row(list, 0)));
        assertEquals(4f, ((RatingBar) row(list, 1).findViewById(R.id.ratingbar)).getRating(), 0.01);

        // Clicking a row puts its detail view into the overlay and disables the list behind it; OK
        // removes the view and enables the list again.
        shadowOf(list).performItemClick(1);
        View shown = overlay(reviews).getChildAt(0);
        assertEquals("Mona Adel", ((TextView) shown.findViewById(R.id.txt_nameuser)).getText().toString());
        assertEquals("Good sessions, always on time.", ((TextView) shown.findViewById(R.id.txt_comment_desc)).getText().toString());
        assertFalse(list.isEnabled());
        shown.findViewById(R.id.btn_ok).performClick();
        assertEquals(0, overlay(reviews).getChildCount());
        assertTrue(list.isEnabled());
    }

    @Test
    public void addAsksForCommentThenRatingAndPostsAFullOneThenReloads() throws Exception {
        login("101", "coach", "Omar"); // the form is offered to coaches too
        // The uid extra matches the logged-in id, and coach 104 starts with no ratings, hence a
        // count of 0.
        CoachReviewActivity reviews = openReviews("104", "101");
        ListView list = reviews.findViewById(R.id.list_review);
        assertEquals(0, list.getAdapter().getCount());
        reviews.findViewById(R.id.btn_add).performClick();
        View form = overlay(reviews).getChildAt(0);
        // Validation order: an empty comment is refused first with the cooment string, then a
        // missing rating with the rat string. Nothing is posted until both are filled.
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals(reviews.getString(R.string.cooment), lastToast());
        ((EditText) form.findViewById(R.id.txt_aboutcoach)).setText("Très patient");
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals(reviews.getString(R.string.rat), lastToast());

        ((RatingBar) form.findViewById(R.id.add_ratingbar)).setRating(4f);
        form.findViewById(R.id.btn_submit).performClick();
        // The progress dialog shown while posting is followed by the thanks dialog, so waiting for
        // the newest dialog to stop being a ProgressDialog waits for the service's answer.
        waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(reviews.getString(R.string.thanks), shadowOf(thanks).getTitle().toString());
        // After a successful post the form is gone, but the add button stays disabled until the
        // thanks dialog's neutral button is pressed.
        assertNull(reviews.findViewById(R.id.rl_back));
        assertFalse(reviews.findViewById(R.id.btn_add).isEnabled());

        thanks.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The reloaded row carries the name the service holds for user 101, not the name given to
        // login.
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("O", "Omar Haddad", "Très patient"), texts(row(list, 0)));
        assertEquals(4f, ((RatingBar) row(list, 0).findViewById(R.id.ratingbar)).getRating(), 0.01);
        assertTrue(reviews.findViewById(R.id.btn_add).isEnabled());
    }

    @Test
    public void aRatingTheServiceNeverAnswersIsReportedAndTheScreenCanBeUsedAgain() throws Exception {
        login("1", "trainee", "Ali");
        CoachReviewActivity reviews = openReviews("102", "1");
        reviews.findViewById(R.id.btn_add).performClick();
        View form = overlay(reviews).getChildAt(0);
        ((EditText) form.findViewById(R.id.txt_aboutcoach)).setText("Fine");
        ((RatingBar) form.findViewById(R.id.add_ratingbar)).setRating(3f);
        // Stopping the service makes the post fail. The test waits for the complain_error toast,
        // then checks that the form is closed and that the button and the list are usable again.
        service.stop();
        form.findViewById(R.id.btn_submit).performClick();
        waitUntil(() -> reviews.getString(R.string.complain_error).equals(lastToast()));
        assertNull(reviews.findViewById(R.id.rl_back));
        assertTrue(reviews.findViewById(R.id.btn_add).isEnabled());
        assertTrue(reviews.findViewById(R.id.list_review).isEnabled());
    }

    @Test
    public void theAddButtonOpensTheFormAfterTheLoadingDialogWasDismissed() throws Exception {
        login("1", "trainee", "Ali");
        // Tasks are held before the activity is built, the loading dialog is cancelled and only
        // then are the held tasks run; the add button must still open the form after that order of
        // events.
        holdTasks();
        Intent intent = new Intent(app, CoachReviewActivity.class).putExtra("Coach_ID", "102").putExtra("uid", "1");
        CoachReviewActivity reviews = Robolectric.buildActivity(CoachReviewActivity.class, intent).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        runHeld();
        reviews.findViewById(R.id.btn_add).performClick();
        assertEquals(1, overlay(reviews).getChildCount());
        assertFalse(reviews.findViewById(R.id.btn_add).isEnabled());
    }

    @Test
    public void cancelClosesTheRatingDialogAlsoAfterARefusedSubmit() throws Exception {
        login("1", "trainee", "Ali");
        CoachReviewActivity reviews = openReviews("102", "1");
        View add = reviews.findViewById(R.id.btn_add);
        // Three rounds test cancel: on an untouched form, after a refusal for a missing rating,
        // and after a refusal for a missing comment. Each time cancel must empty the overlay and
        // enable the add button.
        for (int attempt = 0; attempt < 3; attempt++) {
            add.performClick();
            View form = overlay(reviews).getChildAt(0);
            assertFalse(add.isEnabled());
            if (attempt == 1) {
                ((EditText) form.findViewById(R.id.txt_aboutcoach)).setText("Fine");
                form.findViewById(R.id.btn_submit).performClick();
                assertEquals(reviews.getString(R.string.rat), lastToast());
            } else if (attempt == 2) {
                ((RatingBar) form.findViewById(R.id.add_ratingbar)).setRating(3f);
                form.findViewById(R.id.btn_submit).performClick();
                assertEquals(reviews.getString(R.string.cooment), lastToast());
            }
            form.findViewById(R.id.btn_cancel).performClick();
            assertEquals(0, overlay(reviews).getChildCount());
            assertTrue(add.isEnabled());
        }
        // No round reached the service, so the newest dialog is still the ProgressDialog from
        // opening the screen.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
    }

    @Test
    public void withoutAStoredUserTheAddButtonAsksToLogIn() throws Exception {
        // With no uid extra and no login, pressing add only shows the login_r toast and opens no
        // form.
        CoachReviewActivity reviews = openReviews("101", null);
        reviews.findViewById(R.id.btn_add).performClick();
        assertEquals(reviews.getString(R.string.login_r), lastToast());
        assertEquals(0, overlay(reviews).getChildCount());
        assertTrue(reviews.findViewById(R.id.btn_add).isEnabled());
    }
}
