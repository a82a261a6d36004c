/*
 * Shows the details of one course, identified by the "courseId" intent extra, and lets the user
 * act on it. onCreate reads the id, binds the views and their fonts, and then starts
 * getCourseDetails. That task downloads the course as JSON on a background thread. Back on the
 * main thread, it parses the JSON into the str_ fields and copies them into the views through
 * setDataInLayout. The request button routes by the "utype" value saved in the "user" preferences:
 * trainees go to the order request screen with the coach and course data, other types get an
 * alert, and users with no type go to the login screen.
 */
package com.alriza.betx;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseDtls extends AppCompatActivity {

    private TextView txt_title, txt_coach_header, txt_duration_header, txt_detail_header, courseCategory;
    private TextView txt_rating_header, txt_price_header, txt_duration_detail, txt_coach_info;
    private TextView txt_location, txt_seat, txt_course_detail, txt_course_rating, txt_price_detail, txt_seat_left;
    private RelativeLayout img_btnback;
    private ProgressDialog progressDialog;
    private TextView courseName;
    private ImageView courseImage;
    private RatingBar courseRate;
    private Button btn_request;
    /**
     * Set once in getIntents and read by the background task when it builds the request URL, so
     * getIntents must run before the task starts.
     */
    private String courseid;
    /**
     * These str_ fields stay null until getjsonparsing fills them in onPostExecute; a field whose
     * key was not reached before a parse error also stays null.
     */
    String str_sport_id, str_course_id,str_course_photo;
    String str_allowed_trainee, str_number_of_hours, str_course_location, str_age, str_category_name, str_course_detail, str_course_name, str_course_price,
            str_seats_left, str_rating, str_experience, str_coach_id, str_coach_name, str_gender, str_coach_photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initializing looks up views in it.
        setContentView(R.layout.activity_courses_detail);

        ChangeStatsBarColor();
        // The order matters: the id must be read before the download task uses it, and the views
        // must be bound before the task's result is shown in them.
        getIntents();
        initializing();
        new getCourseDetails().execute();
    }

    private void getIntents() {
        courseid   = getIntent().getStringExtra("courseId");
        Log.e("courseid : ",courseid);
    }

    private void initializing() {

        courseImage = findViewById(R.id.img_pro);
        txt_title = findViewById(R.id.txt_title);
        courseName = findViewById(R.id.txt_coursename);
        courseCategory = findViewById(R.id.txt_cat);
        txt_location = findViewById(R.id.txt_location);
        txt_seat_left = findViewById(R.id.txt_seat_left);
        txt_coach_header = findViewById(R.id.txt_coach_header);
        txt_duration_header = findViewById(R.id.txt_duration_header);
        txt_detail_header = findViewById(R.id.txt_detail_header);
        txt_rating_header = findViewById(R.id.txt_rating_header);
        txt_price_header = findViewById(R.id.txt_price_header);
        txt_duration_detail = findViewById(R.id.txt_duration_detail);
        txt_coach_info = findViewById(R.id.txt_coach_info);
        txt_seat = findViewById(R.id.txt_seat);
        txt_course_detail = findViewById(R.id.txt_course_detail);
        txt_course_rating = findViewById(R.id.txt_course_rating);
        txt_price_detail = findViewById(R.id.txt_price_detail);
        courseRate = findViewById(R.id.rate_coach);
        img_btnback = findViewById(R.id.img_btnback);

        txt_coach_header.setTypeface(MainActivity.bebue_normal);
        txt_duration_header.setTypeface(MainActivity.bebue_normal);
        txt_detail_header.setTypeface(MainActivity.bebue_normal);
        txt_rating_header.setTypeface(MainActivity.bebue_normal);
        txt_price_header.setTypeface(MainActivity.bebue_normal);
        txt_location.setTypeface(MainActivity.tf_roboto_regular);
        txt_course_detail.setTypeface(MainActivity.tf_roboto_regular);
        txt_course_rating.setTypeface(MainActivity.tf_roboto_regular);
        txt_coach_info.setTypeface(MainActivity.tf_roboto_regular);
        txt_duration_detail.setTypeface(MainActivity.tf_roboto_regular);
        txt_price_detail.setTypeface(MainActivity.tf_roboto_regular);
        courseName.setTypeface(MainActivity.bebue_normal);
        courseCategory.setTypeface(MainActivity.bebue_normal);
        txt_seat.setTypeface(MainActivity.bebue_normal);
        txt_seat_left.setTypeface(MainActivity.bebue_normal);
        txt_title.setTypeface(MainActivity.bebue);
        txt_title.setText(getString(R.string.course_detail));

        // The user type is read once, when the screen is set up, and captured as a final value, so
        // a change to the stored preference while this screen is open is not seen by the button.
        SharedPreferences pref = getSharedPreferences("user", MODE_PRIVATE);
        final String utype = pref.getString("utype", null);

        btn_request = findViewById(R.id.btn_request);
        btn_request.setTypeface(MainActivity.bebue_normal);
        btn_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // A missing type sends the user to the login screen; any stored value other than
                // "trainee" gets the alert instead.
                if (utype != null) {

                    if (utype.equals("trainee")) {

                        Intent intent = new Intent(CourseDtls.this, RequestOrderActivity.class);
                        // Prefixing "" turns a field that is still null into the text "null"
                        // rather than a null extra, e.g. when the button is pressed before the
                        // download finishes.
                        intent.putExtra("Coach_ID", "" + str_coach_id);
                        intent.putExtra("Course_id", "" + str_course_id);
                        intent.putExtra("Coach_name", "" + str_coach_name);
                        intent.putExtra("Coach_Photo", "" + str_coach_photo);
                        startActivity(intent);

                    } else {

                        showAlertDialog();
                    }

                } else {
                    Intent intent = new Intent(CourseDtls.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        TextView btn_coach_info = findViewById(R.id.btn_coach_info);
        btn_coach_info.setTypeface(MainActivity.bebue_normal);
        btn_coach_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CourseDtls.this, CoachDetailsActivity.class);
                // Passed without the "" prefix, so before the course has loaded this extra is
                // null.
                i.putExtra("Coach_ID", str_coach_id);
                startActivity(i);
            }
        });

        img_btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Shown when a signed-in user whose type is not "trainee" presses the request button; title,
     * message and button text come from string resources. Lollipop and later use the Material
     * alert theme, older versions the default dialog theme.
     */
    private void showAlertDialog() {
        // show alert dialog
        String cancel = getString(R.string.error_button);
        String Title = getString(R.string.error_title);
        String Message = getString(R.string.error_message);
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(CourseDtls.this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(CourseDtls.this);
        }
        builder.setTitle(Title)
                .setMessage(Message)
                .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    // The button has no action of its own; clicking it just closes the dialog.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Runs on the main thread after getjsonparsing. If parsing failed, str_course_photo is null
     * and the replace call throws NullPointerException before any view is set; onPostExecute
     * catches it and shows an error toast.
     */
    private void setDataInLayout() {
        // Set Data in to the views
        String imgPath = getString(R.string.service) + "images/course/";
        // Spaces in the file name are encoded as %20 so the URL path stays valid, e.g. "my
        // pic.jpg" loads from the base plus "images/course/my%20pic.jpg"; other characters are
        // passed unchanged.
        Picasso.get().load(imgPath + str_course_photo.replace(" ","%20")).into(courseImage);
        courseName.setText(str_course_name);
        courseCategory.setText(str_category_name);
        txt_location.setText(str_course_location);
        // Counts are shown as received, followed by a label from resources, e.g. "5" becomes "5 "
        // plus the seats-left string.
        String seats = str_seats_left + " " + getString(R.string.txt_seats_left);
        txt_seat_left.setText(seats);
        String total_seats = str_allowed_trainee + " " + getString(R.string.total_seats);
        txt_seat.setText(total_seats);
        txt_course_detail.setText(str_course_detail);
        // Rounds to two decimals, and the "#0.0" format then shows one, e.g. "4.267" gives 4.27
        // and is shown as "4.3". A rating that is not numeric text is left out.
        try {
            double rate = Math.round(Float.parseFloat(str_rating) * 100.0) / 100.0;
            final NumberFormat precision = new DecimalFormat("#0.0");
            // The RatingBar gets the unrounded parsed value; only the text beside it uses the
            // rounded one.
            courseRate.setRating(Float.parseFloat(str_rating));
            String rate_text = precision.format(rate) + " " + getString(R.string.ratings_so_far);
            txt_course_rating.setText(rate_text);
        } catch (NumberFormatException e) {
        }
        String hours = str_number_of_hours + " " + getString(R.string.hours);
        txt_duration_detail.setText(hours);
        // The price text is used exactly as received, with no number formatting, followed by the
        // currency label.
        String usd = str_course_price + " " + getString(R.string.usd);
        txt_price_detail.setText(usd);
        txt_coach_info.setText(str_coach_name);
    }

    // This is code for change the status bar color
    private void ChangeStatsBarColor() {
        // The status bar colour only shows when translucent status is cleared and the window draws
        // system bar backgrounds, so both flag changes come first; setStatusBarColor exists only
        // from Lollipop on, hence the version check.
        Window window = getWindow();
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // finally change the color
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }

    /**
     * doInBackground only fetches the raw reply into Response; parsing and view updates happen in
     * onPostExecute on the main thread, where touching views is allowed.
     */
    public class getCourseDetails extends AsyncTask<Void, Void, Void> {

        /**
         * Starts empty, so a failed download leaves text that fails JSON parsing: new
         * JSONObject("") throws JSONException, which getjsonparsing catches, and the fields stay
         * null.
         */
        String Response = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(CourseDtls.this);
            progressDialog.setMessage("Loading..");
            // Cancelling the dialog only hides it; the download and the later view update still go
            // on.
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {

                // The base address comes from the "service" string resource and the id is appended
                // unchanged, e.g. courseid "12" gives the base followed by
                // "api/courses_detail.php?courseid=12".
                URL NEW_URL = new URL(getString(R.string.service) + "api/courses_detail.php?courseid=" + courseid);
                Log.d("NEW_URL", "" + NEW_URL);
                URLConnection tc = NEW_URL.openConnection();
                tc.connect();

                InputStream input = tc.getInputStream();
                Log.d("input", "" + input);
                BufferedReader in = new BufferedReader(new InputStreamReader(input));
                // Lines are joined without separators, so line breaks in the reply are dropped;
                // JSON parsing does not need them.
                String line = in.readLine();
                StringBuilder sb = new StringBuilder();
                while (line != null) {
                    sb.append(line);
                    line = in.readLine();
                }
                in.close();

                Log.d("NEW_URL", "" + sb);
                Response = sb.toString();

            } catch (IOException e) {
                // Errors are only logged; Response is assigned only after a full read, so it stays
                // empty here.
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);


            // Checked because the user may already have cancelled the dialog.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Parsing must come before setDataInLayout, which reads the fields it fills.
            getjsonparsing();

            try {
                setDataInLayout();
            } catch (NullPointerException e) {
                e.printStackTrace();
                Toast.makeText(CourseDtls.this, getString(R.string.complain_error), Toast.LENGTH_LONG).show();
            }
        }

        private void getjsonparsing() {
            try {
                // Create a JSONObject from the JSON response string
                JSONObject jsonObject = new JSONObject(Response);

                // Extract "course_detail"
                JSONObject courseObject = jsonObject.getJSONObject("course_detail");

                // Each getString throws JSONException if its key is missing, which skips all later
                // keys; fields already assigned keep their values and the rest stay null.
                str_sport_id = courseObject.getString("sport_id");
                str_course_id = courseObject.getString("course_id");
                str_allowed_trainee = courseObject.getString("allowed_trainee");
                str_number_of_hours = courseObject.getString("number_of_hours");
                str_course_location = courseObject.getString("course_location");
                str_age = courseObject.getString("age");
                str_category_name = courseObject.getString("category_name");
                str_course_detail = courseObject.getString("course_detail");
                str_course_name = courseObject.getString("course_name");
                str_course_price = courseObject.getString("course_price");
                str_seats_left = courseObject.getString("seats_left");
                str_rating = courseObject.getString("rating");
                str_experience = courseObject.getString("experience");
                str_coach_id = courseObject.getString("coach_id");
                str_coach_name = courseObject.getString("coach_name");
                str_gender = courseObject.getString("gender");
                str_sport_id = courseObject.getString("sport_id");
                str_coach_photo = courseObject.getString("coach_photo");
                str_course_photo = courseObject.getString("course_photo");

            } catch (JSONException e) {
                // If an error is thrown when executing any of the above statements in the "try" block,
                // catch the exception here, so the app doesn't crash. Print the stack trace
                e.printStackTrace();
            }
        }
    }
}
