/*
 * Checks RequestOrderActivity, the form a trainee fills to request a course from a coach. openForm
 * logs a trainee in and passes coach id, course id, coach name and photo as extras. type, pickDate
 * and pickTime fill fields as a user would, the last two through the real picker dialogs, and
 * fillAndSubmit fills every field, submits and waits for the progress dialog to close. get reads
 * the service's answers back to check what was stored.
 */
package com.alriza.betx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alriza.utils.HttpHandler;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class RequestOrderTest extends AppTestBase {
    /**
     * Set by openForm and used by every helper, so openForm must run first in each test.
     */
    private RequestOrderActivity form;

    private void openForm(String coachId, String courseId, String coachName) {
        login("1", "trainee", "Ali Hassan");
        Intent intent = new Intent(app, RequestOrderActivity.class).putExtra("Coach_ID", coachId)
                .putExtra("Course_id", courseId).putExtra("Coach_name", coachName).putExtra("Coach_Photo", "coach.png");
        form = Robolectric.buildActivity(RequestOrderActivity.class, intent).setup().get();
    }

    private void type(int field, String value) {
        ((TextView) form.findViewById(field)).setText(value);
    }

    private String shown(int field) {
        return ((TextView) form.findViewById(field)).getText().toString();
    }

    /**
     * month is zero-based, as DatePickerDialog takes it, while the field shows day-month-year with
     * a one-based month. For example, day 5 with month 2 shows as 5-3-year.
     */
    private void pickDate(int year, int month, int day) {
        form.findViewById(R.id.btn_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the date-set callback before the field is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pickTime(int hour, int minute) {
        form.findViewById(R.id.btn_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The hour is 0 to 23, and the field shows a 12-hour clock with an unpadded minute, so 14
        // and 5 show as 2:5 PM.
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void fillAndSubmit() throws Exception {
        type(R.id.et_hours, "10");
        // The year is one past the current one, and the expected strings below recompute it the
        // same way.
        pickDate(Calendar.getInstance().get(Calendar.YEAR) + 1, 2, 5);
        pickTime(14, 5);
        type(R.id.et_location, "Al Hamra, Jeddah");
        type(R.id.et_height, "170");
        type(R.id.et_weight, "65");
        type(R.id.et_years, "21");
        type(R.id.et_months, "3");
        type(R.id.et_extranotes, "Mornings please");
        form.findViewById(R.id.txt_request_submit).performClick();
        final Dialog progress = ShadowDialog.getLatestDialog();
        waitUntil(() -> !progress.isShowing());
    }

    private JSONObject get(String call) throws Exception {
        return new JSONObject(new HttpHandler().makeServiceCall(app.getString(R.string.service) + "api/" + call));
    }

    @Test
    public void aFullFormIsStoredAsPendingAndTheScreenCloses() throws Exception {
        openForm("102", "5", "Sara Nasser");
        assertEquals("Coach Sara Nasser", shown(R.id.txt_coach_name));
        fillAndSubmit();
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        assertEquals("5-3-" + year, shown(R.id.ed_date));
        assertEquals("2:5 PM", shown(R.id.ed_time));
        assertEquals(form.getString(R.string.order_msg), lastToast());
        assertTrue(form.isFinishing());

        JSONObject newest = get("status_list.php?user_id=1").getJSONObject("data").getJSONArray("view_status").getJSONObject(0);
        // The new request is the first entry of the trainee's list and gets id 8.
        assertEquals("8", newest.getString("id"));
        assertEquals("Pending", newest.getString("status"));
        assertEquals("Sara Nasser", newest.getString("coach_name"));
        assertEquals("5-3-" + year + " 2:5 PM", newest.getString("od_date") + " " + newest.getString("od_time"));
        JSONObject order = get("order_details.php?order_id=8").getJSONObject("data").getJSONObject("order_id");
        // Years and months are joined with a dot so both are checked at once: 21 and 3 read 21.3.
        // Course id 5 comes back as its course name.
        assertEquals("Tennis for Beginners / Ali Hassan / 21.3 / 170 / 65", order.getString("course_name") + " / "
                + order.getString("trainee_name") + " / " + order.getString("year") + "." + order.getString("month")
                + " / " + order.getString("height") + " / " + order.getString("weight"));
    }

    @Test
    public void eachEmptyRequiredFieldIsNamedInTheOrderChecked() throws Exception {
        openForm("102", "5", "Sara Nasser");
        // Each message is a field label followed by a space and the shared requestorder_error
        // text.
        String required = " " + form.getString(R.string.requestorder_error);
        int[] labels = {R.string.hours_required, R.string.date, R.string.time, R.string.Location,
                R.string.height_cms, R.string.weight_kgs, R.string.years, R.string.months};
        // Each fill satisfies only the field just reported, so the next submit names the following
        // field. The months slot is null, so the form is never complete and never closes.
        Runnable[] fills = {() -> type(R.id.et_hours, "10"), () -> pickDate(2099, 0, 1), () -> pickTime(9, 30),
                () -> type(R.id.et_location, "Jeddah"), () -> type(R.id.et_height, "170"),
                () -> type(R.id.et_weight, "65"), () -> type(R.id.et_years, "21"), null};
        for (int i = 0; i < labels.length; i++) {
            form.findViewById(R.id.txt_request_submit).performClick();
            assertEquals(form.getString(labels[i]) + required, lastToast());
            if (fills[i] != null) {
                fills[i].run();
            }
        }
        assertFalse(form.isFinishing());
    }

    @Test
    public void midnightAndNoonShowAsTwelve() {
        openForm("102", "5", "Sara Nasser");
        // Hour 0 shows as 12 AM and hour 12 as 12 PM, never as 0.
        pickTime(0, 7);
        assertEquals("12:7 AM", shown(R.id.ed_time));
        pickTime(12, 30);
        assertEquals("12:30 PM", shown(R.id.ed_time));
    }

    @Test
    public void aRequestTheServiceRefusesShowsItsMessageAndTheFormStays() throws Exception {
        openForm("103", "7", "Khalid Saleh");
        fillAndSubmit();
        // The service refuses course 7 with coach 103 and its own message becomes the toast. The
        // trainee's list still holds three orders, so nothing was stored.
        assertEquals("No seat left in Boxing Fitness", lastToast());
        assertFalse(form.isFinishing());
        assertEquals(3, get("status_list.php?user_id=1").getJSONObject("data").getJSONArray("view_status").length());
    }

    @Test
    public void aRequestTheServiceNeverAnswersIsReportedAndTheFormStays() throws Exception {
        openForm("102", "5", "Sara Nasser");
        // With the service stopped, the submit fails with complain_error and the form stays open.
        service.stop();
        fillAndSubmit();
        assertEquals(form.getString(R.string.complain_error), lastToast());
        assertFalse(form.isFinishing());
    }
}
