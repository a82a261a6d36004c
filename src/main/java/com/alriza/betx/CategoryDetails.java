/*
 * Shows one category whose id, name, image and description arrive as intent extras, then fetches
 * that category's courses from the service and lists them. onCreate fills the header, wires the
 * back button and the row tap, and starts getCategoryCourses last. That task fills the shared
 * courses list on a worker thread. On the UI thread it then installs an adapter that reads the
 * same list, so rows and taps both index it by position. When nothing arrives, a toast shows the
 * text that doInBackground left in message.
 */
package com.alriza.betx;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alriza.getset.courselistGetterSetter;
import com.alriza.utils.HttpHandler;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One category from the home grid (extras cat_id, cat_name, cat_image, cat_description) with its
 * courses; a tap opens the course.
 */
public class CategoryDetails extends AppCompatActivity {
    /**
     * Written only by the background task and read by the adapter and the click listener. The list
     * view has no adapter until the task finishes, so no row can be tapped while this list is
     * still being filled.
     */
    private final ArrayList<courselistGetterSetter> courses = new ArrayList<>();
    /**
     * cat_id is read once in onCreate and used only in the request URL. message holds the toast
     * text shown when no course is listed.
     */
    private String cat_id, message;
    private ListView list_courses;
    /**
     * Created in onPreExecute and dismissed in onPostExecute of the same task.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_details);
        ChangeStatsBarColor();
        Intent intent = getIntent();
        cat_id = intent.getStringExtra("cat_id");
        TextView txt_title = (TextView) findViewById(R.id.txt_title);
        txt_title.setText(intent.getStringExtra("cat_name"));
        txt_title.setTypeface(MainActivity.bebue);
        TextView txt_description = (TextView) findViewById(R.id.txt_description);
        txt_description.setText(intent.getStringExtra("cat_description"));
        txt_description.setTypeface(MainActivity.tf_roboto_regular);
        ImageView img_category = (ImageView) findViewById(R.id.img_category);
        // Spaces in the stored file name become %20 so the path forms a usable URL; for example, a
        // name "yoga mat.png" loads from the service base plus "images/yoga%20mat.png". Other
        // characters pass through unchanged, and the placeholder shows both while loading and on
        // error.
        Picasso.get().load(getString(R.string.service) + "images/" + intent.getStringExtra("cat_image").replace(" ", "%20"))
                .placeholder(R.drawable.rect_placeholder).error(R.drawable.rect_placeholder).into(img_category);
        findViewById(R.id.img_btnback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        list_courses = (ListView) findViewById(R.id.list_courses);
        list_courses.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent course = new Intent(CategoryDetails.this, CourseDtls.class);
                // Indexing courses by position is valid because the adapter draws row n from
                // courses.get(n). The course screen receives the id under the key "courseId".
                course.putExtra("courseId", courses.get(position).getCourse_id());
                startActivity(course);
            }
        });
        // Started after the list view and its listener are bound, because onPostExecute sets the
        // adapter on list_courses.
        new getCategoryCourses().execute();
    }

    /**
     * Turns off the translucent status bar and lets the window draw the system bar backgrounds. On
     * Lollipop and later it paints the bar in colorPrimary; older versions get only the flag
     * changes.
     */
    private void ChangeStatsBarColor() {
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }

    /**
     * Loads this category's courses: show a blocking dialog, fetch and parse on a worker thread,
     * then dismiss the dialog and bind the list.
     */
    private class getCategoryCourses extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the user cannot interact with the screen until onPostExecute
            // dismisses it.
            progressDialog = new ProgressDialog(CategoryDetails.this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // All filter parameters are sent empty except filterbysports, which carries cat_id
            // appended as is.
            String jsonStr = new HttpHandler().makeServiceCall(getString(R.string.service)
                    + "api/courselist.php?filterbygender=&filterbylocation=&filterbyrating=&filterbyexperience=&filterbyage=&filterbysports=" + cat_id);
            // The network-error text is the default. It is replaced only when the service answers
            // with a success value other than "1", so a null response or a parse failure keeps it.
            message = getString(R.string.internet);
            if (jsonStr != null) {
                try {
                    JSONObject data = new JSONObject(jsonStr).getJSONObject("data");
                    // success is compared as the string "1". Any other value, for example "0",
                    // takes the else branch and uses the "category" field as the message text.
                    if (data.getString("success").equals("1")) {
                        JSONArray citem = data.getJSONArray("category");
                        // Each array element becomes one course, in server order. A missing key
                        // makes getString throw, which ends the loop and keeps the courses already
                        // added.
                        for (int i = 0; i < citem.length(); i++) {
                            JSONObject r = citem.getJSONObject(i);
                            courselistGetterSetter course = new courselistGetterSetter();
                            course.setCourse_id(r.getString("course_id"));
                            course.setCourse_name(r.getString("course_name"));
                            course.setCourse_price(r.getString("course_price"));
                            course.setCoach_name(r.getString("coach_name"));
                            course.setCourse_city(r.getString("course_city"));
                            course.setCourse_photo(r.getString("course_image"));
                            course.setRating(r.getString("rating"));
                            // The seats figure is taken from the "allowed_trainee" field.
                            course.setSeats_left(r.getString("allowed_trainee"));
                            courses.add(course);
                        }
                    } else {
                        message = data.getString("category");
                    }
                } catch (JSONException e) {
                    // Parse errors are only logged, and whatever was added before the failure is
                    // still shown.
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            // The toast appears only when the list is empty, so a partial list shows no message.
            if (courses.isEmpty()) {
                Toast.makeText(CategoryDetails.this, message, Toast.LENGTH_LONG).show();
            }
            // The adapter is set even for an empty list, giving an empty ListView rather than
            // none.
            list_courses.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return courses.size();
                }

                @Override
                public Object getItem(int position) {
                    return courses.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // A recycled row is reused instead of inflating a new one. Each text field is
                    // rewritten for the current position.
                    View row = convertView != null ? convertView
                            : getLayoutInflater().inflate(R.layout.cell_courselist, parent, false);
                    courselistGetterSetter course = courses.get(position);
                    ((TextView) row.findViewById(R.id.txt_trainee_name1)).setText(course.getCourse_name());
                    ((TextView) row.findViewById(R.id.txt_trainer_category)).setText(getString(R.string.by) + " " + course.getCoach_name());
                    ((TextView) row.findViewById(R.id.txt_location)).setText(course.getCourse_city());
                    ((TextView) row.findViewById(R.id.txt_course_price)).setText(getString(R.string.usd) + " " + course.getCourse_price());
                    ((TextView) row.findViewById(R.id.txt_seat_left)).setText(course.getSeats_left() + " " + getString(R.string.txt_seats_left));
                    // The rating string is parsed to stars; for example, "4.5" gives four and a
                    // half stars.
                    try {
                        ((RatingBar) row.findViewById(R.id.rate1)).setRating(Float.parseFloat(course.getRating()));
                    } catch (NumberFormatException ex) {
                        // a non-numeric rating leaves the bar unchanged
                    }
                    // Course photos are loaded from "images/course/", while the category image
                    // above comes from "images/". Spaces are encoded the same way in both.
                    Picasso.get().load(getString(R.string.service) + "images/course/" + course.getCourse_photo().replace(" ", "%20"))
                            .placeholder(R.drawable.rect_placeholder).into((ImageView) row.findViewById(R.id.img_trainer_profile));
                    return row;
                }
            });
        }
    }
}
