/*
 * Robolectric tests of the coach details, coach list and category screens against the stub
 * service. Each screen is opened with the extras a calling screen would put in the intent.
 * waitUntil then pumps the main looper until the loaded data shows up: a filled text view, a
 * toast, or an adapter set on a list. Taps are checked through the intent they start, its target
 * class and its extras.
 */
package com.alriza.betx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CoachScreensTest extends AppTestBase {

    private CoachDetailsActivity openCoach(String coachId) {
        Intent intent = new Intent(app, CoachDetailsActivity.class).putExtra("Coach_ID", coachId);
        return Robolectric.buildActivity(CoachDetailsActivity.class, intent).setup().get();
    }

    /**
     * The image extra is built from the lower-cased name, so Tennis gives cat_tennis.png. The
     * method returns once the course list has an adapter, and the empty-category test shows that
     * this adapter is set even when no course is found.
     */
    private CategoryDetails openCategory(String id, String name, String description) throws Exception {
        Intent intent = new Intent(app, CategoryDetails.class).putExtra("cat_id", id).putExtra("cat_name", name)
                .putExtra("cat_image", "cat_" + name.toLowerCase() + ".png").putExtra("cat_description", description);
        CategoryDetails category = Robolectric.buildActivity(CategoryDetails.class, intent).setup().get();
        ListView list = category.findViewById(R.id.list_courses);
        waitUntil(() -> list.getAdapter() != null);
        return category;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void coachDetailsShowTheServiceDataAndReviewsCarryTheCoachAndUser() throws Exception {
        login("2", "trainee", "Mona");
        CoachDetailsActivity coach = openCoach("101");
        // Waiting on the name ensures the details answer has been applied before the other fields
        // are read.
        waitUntil(() -> text(coach, R.id.txt_coach_name).equals("Omar Haddad"));
        assertEquals("Gender: Male", text(coach, R.id.txt_gender));
        assertEquals("Experience: 8 years", text(coach, R.id.txt_experience));
        assertEquals("4.5 rating so far", text(coach, R.id.txt_rating));
        // The rating bar carries the same 4.5 as the rating text, compared within a small float
        // tolerance.
        assertEquals(4.5f, ((RatingBar) coach.findViewById(R.id.rate_coach)).getRating(), 0.01);
        coach.findViewById(R.id.btn_reviews).performClick();
        Intent reviews = nextStarted();
        assertEquals(CoachReviewActivity.class.getName(), reviews.getComponent().getClassName());
        assertEquals("101", reviews.getStringExtra("Coach_ID"));
        // The reviews intent carries the stored uid, which is the 2 that login() just wrote.
        assertEquals("2", reviews.getStringExtra("uid"));
    }

    @Test
    public void unknownCoachShowsTheServiceMessageAndReviewsNeedNoStoredUser() throws Exception {
        CoachDetailsActivity coach = openCoach("999");
        waitUntil(() -> "No coach 999".equals(lastToast()));
        assertEquals("", text(coach, R.id.txt_coach_name));
        coach.findViewById(R.id.btn_reviews).performClick();
        Intent reviews = nextStarted();
        assertEquals("999", reviews.getStringExtra("Coach_ID"));
        // With no stored user, the uid extra is absent rather than empty, and the reviews screen
        // is still started for the unknown id.
        assertNull(reviews.getStringExtra("uid"));
    }

    @Test
    public void coachListShowsTheRecommendedOrderAndATapOpensThatCoach() throws Exception {
        CoachList screen = Robolectric.buildActivity(CoachList.class).setup().get();
        ListView list = screen.findViewById(R.id.list_coach);
        waitUntil(() -> list.getAdapter() != null);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView is called directly for each position, and texts collects every visible
            // non-blank TextView in the row. Each row must therefore show exactly one such text,
            // the coach name.
            names.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        assertEquals(Arrays.asList("Omar Haddad", "Sara Nasser", "Khalid Saleh", "Lina Farouk"), names);
        // Position 2 is the third row, and the extra checked next shows that the list passes that
        // row's coach id, 103.
        shadowOf(list).performItemClick(2);
        Intent details = nextStarted();
        assertEquals(CoachDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("103", details.getStringExtra("Coach_ID"));
    }

    @Test
    public void categoryShowsItsTextAndCoursesAndATapOpensTheCourse() throws Exception {
        CategoryDetails category = openCategory("3", "Tennis", "Serve, forehand, backhand and match play.");
        assertEquals("Tennis", text(category, R.id.txt_title));
        assertEquals("Serve, forehand, backhand and match play.", text(category, R.id.txt_description));
        ListView list = category.findViewById(R.id.list_courses);
        // The category has two courses, and row 1 also shows its coach behind a "by" prefix.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Competitive Tennis", ((TextView) row.findViewById(R.id.txt_trainee_name1)).getText().toString());
        assertEquals("by Omar Haddad", ((TextView) row.findViewById(R.id.txt_trainer_category)).getText().toString());
        shadowOf(list).performItemClick(1);
        Intent course = nextStarted();
        assertEquals(CourseDtls.class.getName(), course.getComponent().getClassName());
        assertEquals("6", course.getStringExtra("courseId"));
    }

    @Test
    public void categoryWithoutCoursesShowsTheServiceMessageAndAnEmptyList() throws Exception {
        CategoryDetails category = openCategory("5", "Yoga", "Flexibility, balance and breathing.");
        // openCategory has already waited for the adapter, and by then the service's no-course
        // message has been shown.
        assertEquals("No course found", lastToast());
        assertEquals(0, ((ListView) category.findViewById(R.id.list_courses)).getAdapter().getCount());
    }
}
