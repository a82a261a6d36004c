/*
 * Robolectric tests of the course search screen against the stub service: its full list, narrowing
 * by a category in the sliding strip, the login gate on a course tap, and the filter, ad and back
 * controls. openCourses waits for the course list's adapter. A filter saved in the form_values
 * preferences before opening is applied to that first load.
 */
package com.alriza.betx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CoursesTest extends AppTestBase {

    private FindCourseActivity openCourses() throws Exception {
        FindCourseActivity courses = Robolectric.buildActivity(FindCourseActivity.class).setup().get();
        final ListView list = courses.findViewById(R.id.ll_availbleCourse);
        waitUntil(() -> list.getAdapter() != null);
        return courses;
    }

    /**
     * Builds the row view afresh, with no recycled view, and reads its course-name text.
     */
    private static String courseName(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.txt_trainee_name1)).getText().toString();
    }

    @Test
    public void listsAllCoursesAndACategoryInTheStripNarrowsToItsCourses() throws Exception {
        FindCourseActivity courses = openCourses();
        final ListView list = courses.findViewById(R.id.ll_availbleCourse);
        assertEquals(8, list.getAdapter().getCount());
        ViewPager strip = courses.findViewById(R.id.slidingCourse);
        assertEquals(5, strip.getAdapter().getCount());
        for (int i = 0; i < strip.getChildCount(); i++) {
            View page = strip.getChildAt(i);
            // The image of each strip page carries a tag, and the page whose tag equals the
            // Integer 2 is clicked.
            if (page.findViewById(R.id.SliderImage).getTag().equals(2)) {
                page.performClick();
            }
        }
        final ListAdapter all = list.getAdapter();
        // The narrowed list arrives as a new adapter, so the test waits for the adapter object to
        // change rather than for a count.
        waitUntil(() -> list.getAdapter() != all);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Tennis for Beginners", courseName(list, 0));
        assertEquals("Competitive Tennis", courseName(list, 1));
    }

    @Test
    public void aCourseOpensLoginWithoutAStoredUserAndItsDetailWithOne() throws Exception {
        shadowOf(openCourses().<ListView>findViewById(R.id.ll_availbleCourse)).performItemClick(0);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        login("1", "trainee", "Ali");
        // A fresh screen is opened after the user is stored, and its third row carries course id
        // 3.
        shadowOf(openCourses().<ListView>findViewById(R.id.ll_availbleCourse)).performItemClick(2);
        Intent detail = nextStarted();
        assertEquals(CourseDtls.class.getName(), detail.getComponent().getClassName());
        assertEquals("3", detail.getStringExtra("courseId"));
    }

    @Test
    public void filterOpensTheFiltersAdHidesWithNoAdAndBackGoesHome() throws Exception {
        FindCourseActivity courses = openCourses();
        // Idling lets queued main-thread work finish before the ad view's visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, courses.findViewById(R.id.adView).getVisibility());
        courses.findViewById(R.id.btn_filter).performClick();
        assertEquals(Search.class.getName(), nextStarted().getComponent().getClassName());
        courses.onBackPressed();
        Intent home = nextStarted();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Back starts the home screen with CLEAR_TOP set.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void aFilterThatMatchesNothingShowsTheServiceMessage() throws Exception {
        // A rating of 5 saved in form_values is picked up when the screen opens, and no stub
        // course matches it.
        app.getSharedPreferences("form_values", 0).edit().putString("rating", "5").commit();
        FindCourseActivity courses = openCourses();
        assertEquals(0, courses.<ListView>findViewById(R.id.ll_availbleCourse).getAdapter().getCount());
        assertEquals("No course found", lastToast());
    }
}
