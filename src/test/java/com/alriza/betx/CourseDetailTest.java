/*
 * Robolectric tests of the course detail screen against the stub service: what it shows for a
 * course id, and where its request and coach-info buttons lead depending on the stored user. The
 * text checks gather every visible text in the window with texts and use containsAll, so they fix
 * no order or layout position.
 */
package com.alriza.betx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class CourseDetailTest extends AppTestBase {

    /** Opens the course screen as a course list does and waits until the service's answer shows. */
    private CourseDtls openCourse(String courseId) throws Exception {
        Intent intent = new Intent(app, CourseDtls.class).putExtra("courseId", courseId);
        CourseDtls screen = Robolectric.buildActivity(CourseDtls.class, intent).setup().get();
        final TextView coach = screen.findViewById(R.id.txt_coach_info);
        // A non-zero length of the coach info field is taken as the sign that the service's answer
        // has been shown.
        waitUntil(() -> coach.length() > 0);
        return screen;
    }

    @Test
    public void showsTheCourseAndATraineesRequestOpensTheOrderForm() throws Exception {
        login("1", "trainee", "Ali Hassan");
        CourseDtls screen = openCourse("5");
        List<String> shown = texts(screen.getWindow().getDecorView());
        // The collected list is the failure message, so a failing check prints every text that was
        // found.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Tennis for Beginners", "Tennis",
                "Al Hamra Tennis Club, Jeddah", "4 seats left", "4 seats in total",
                "Grip, footwork and rallies from the baseline.", "10 hours", "200 USD",
                "4.0 rating so far", "Sara Nasser")));

        screen.findViewById(R.id.btn_request).performClick();
        Intent request = nextStarted();
        assertEquals(RequestOrderActivity.class.getName(), request.getComponent().getClassName());
        // The request carries the coach id, name and photo file along with the course id. These
        // come from the loaded course, since the intent that opened the screen held only courseId.
        assertEquals("102", request.getStringExtra("Coach_ID"));
        assertEquals("5", request.getStringExtra("Course_id"));
        assertEquals("Sara Nasser", request.getStringExtra("Coach_name"));
        assertEquals("coach_sara.png", request.getStringExtra("Coach_Photo"));
    }

    @Test
    public void aCoachIsRefusedWithADialogAndNoStoredUserIsSentToLogin() throws Exception {
        login("101", "coach", "Omar Haddad");
        CourseDtls asCoach = openCourse("5");
        asCoach.findViewById(R.id.btn_request).performClick();
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(refusal.isShowing());
        assertEquals(asCoach.getString(R.string.error_title), shadowOf(refusal).getTitle().toString());
        assertEquals(asCoach.getString(R.string.error_message), shadowOf(refusal).getMessage().toString());
        assertNull(nextStarted());

        // Clearing the preferences removes the user, so the same button now sends the user to
        // login instead of refusing.
        app.getSharedPreferences("user", 0).edit().clear().commit();
        CourseDtls anonymous = openCourse("5");
        anonymous.findViewById(R.id.btn_request).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aFullCourseShowsNoSeatLeftAndCoachInfoOpensItsCoach() throws Exception {
        CourseDtls screen = openCourse("7");
        List<String> shown = texts(screen.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Boxing Fitness", "0 seats left",
                "2 seats in total", "3.0 rating so far", "Khalid Saleh")));

        screen.findViewById(R.id.btn_coach_info).performClick();
        Intent coach = nextStarted();
        assertEquals(CoachDetailsActivity.class.getName(), coach.getComponent().getClassName());
        // The coach-info button opens the course's coach, id 103, without any stored user.
        assertEquals("103", coach.getStringExtra("Coach_ID"));
    }
}
