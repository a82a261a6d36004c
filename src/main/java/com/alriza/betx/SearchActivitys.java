/*
 * Searches courses by typed text and lists the results. Pressing the keyboard's search action with
 * a non-empty query starts getCatList. Its background step calls the service's api/search.php,
 * turns the JSON reply into courselistGetterSetter objects, and records a success flag and a
 * message. Its UI step then either toasts the message or binds a LazyAdapter to the list. The
 * query, flag, message and result list are activity fields shared by the editor listener and both
 * steps of the task. Tapping a row opens CourseDtls with that course's id.
 */
package com.alriza.betx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.alriza.getset.courselistGetterSetter;
import com.alriza.utils.HttpHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivitys extends AppCompatActivity {

    private RelativeLayout img_btnback;
    private ListView cat_list_detail;
    /**
     * A new list is built for each reply whose success is "1". The item click listener reads this
     * field when the row is tapped, so positions index the latest list.
     */
    private ArrayList<courselistGetterSetter> array_searchedcourselist;
    /**
     * Created and shown in onPreExecute, then dismissed in onPostExecute.
     */
    private ProgressDialog progressDialog;
    /**
     * e_search is the query captured when search is pressed, Tsuccess is the success flag of the
     * last reply, and Category is the message toasted when that flag is "0".
     */
    private String Category,e_search,Tsuccess;
    String success;
    EditText edt_search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ChangeStatsBarColor();
        // initialize must run before clickEvent, because clickEvent attaches a listener to
        // img_btnback, which is only assigned here; in the other order that call would throw a
        // NullPointerException.
        initialize();
        clickEvent();
    }

    private void initialize() {
        img_btnback = findViewById(R.id.img_btnback);
        TextView txt_title = findViewById(R.id.txt_title);
        cat_list_detail = findViewById(R.id.cat_list_detail);
        edt_search = findViewById(R.id.edt_search);

        txt_title.setText(getString(R.string.Search));
        txt_title.setTypeface(MainActivity.bebue);

        // Only the IME search action is handled and consumed; any other editor action returns
        // false so the default handling still applies.
        edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    e_search = edt_search.getText().toString();
                    // An empty query starts no request, but the action is still reported as
                    // handled.
                    if(e_search.length() > 0){
                        new getCatList().execute();
                    }
                    handled = true;
                }
                return handled;
            }
        });

    }

    private void clickEvent() {
        img_btnback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    private void ChangeStatsBarColor() {
        Window window = getWindow();
        // Clearing the translucent flag and letting the window draw the system bar backgrounds is
        // what lets setStatusBarColor take effect; below Lollipop the colour is left as it was.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }

    /**
     * An inner class, so it can call the enclosing activity's getString for the price suffix and
     * the image base URL.
     */
    public class LazyAdapter extends BaseAdapter {

        private final ArrayList<courselistGetterSetter> data;
        private LayoutInflater inflater = null;
        private final Activity activity;

        /***
         * Adapter class extends BaseAdapter and shows the searched courses
         ************/
        LazyAdapter(Activity a, ArrayList<courselistGetterSetter> da) {
            activity = a;
            data = da;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return data.size();
        }

        /**
         * Returns the position itself rather than the course object, so callers of getItem get an
         * Integer.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row is reused and only a missing one is inflated; because every field
            // below is set again on each call, a reused row shows no text from its previous
            // course.
            View vi = convertView;

            if (convertView == null)

                vi = inflater.inflate(R.layout.cell_courselist, parent, false);

            TextView txt_trainee_name1 = vi.findViewById(R.id.txt_trainee_name1);
            TextView txt_location = vi.findViewById(R.id.txt_location);
            TextView txt_trainer_category = vi.findViewById(R.id.txt_trainer_category);
            TextView txt_course_description = vi.findViewById(R.id.txt_course_description);
            TextView txt_course_price = vi.findViewById(R.id.txt_course_price);
            TextView enroll = vi.findViewById(R.id.enroll);
            ImageView img_trainer_profile = vi.findViewById(R.id.img_trainer_profile);
            TextView txt_seat_left = vi.findViewById(R.id.txt_seat_left);

            txt_trainee_name1.setTypeface(MainActivity.bebue_normal);
            enroll.setTypeface(MainActivity.bebue_normal);
            txt_location.setTypeface(MainActivity.bebue_normal);
            txt_seat_left.setTypeface(MainActivity.bebue_normal);
            txt_trainer_category.setTypeface(MainActivity.bebue_normal);
            txt_course_description.setTypeface(MainActivity.tf_roboto_regular);
            txt_course_price.setTypeface(MainActivity.bebue_normal);

            courselistGetterSetter gettersetter = data.get(position);

            txt_trainee_name1.setText(gettersetter.getCourse_name());
            // All spaces are removed from the city, so "New York" is shown as "NewYork".
            txt_location.setText(gettersetter.getCourse_city().replace(" ", ""));
            // The value comes from the reply's allowed_trainee field, set in doInBackground.
            txt_seat_left.setText(gettersetter.getSeats_left() + " SEATS LEFT");
            txt_trainer_category.setText(gettersetter.getCategory_name() + " (by " + gettersetter.getCoach_name() + ")");
            // Concatenating with "" turns a null detail into the text "null" instead of passing
            // null to setText.
            txt_course_description.setText("" + gettersetter.getCourse_detail());
            txt_course_price.setText(gettersetter.getCourse_price() + " " + getString(R.string.usd));
            // The image URL is the service string, then "images/course/", then the photo name with
            // spaces replaced by %20, so "my pic.jpg" becomes "my%20pic.jpg".
            Picasso.get().load(getString(R.string.service) + "images/course/" + gettersetter.getCourse_photo().replace(" ", "%20")).into(img_trainer_profile);
            Log.e("imaeg", getString(R.string.service) + "images/course/" + gettersetter.getCourse_photo().replace(" ", "%20"));

            // A rating that is not a number shows an empty bar, also on a recycled row.
            try {
                RatingBar ratingbar = vi.findViewById(R.id.rate1);
                ratingbar.setRating(Float.parseFloat(data.get(position).getRating()));

            } catch (NumberFormatException e) {
                ((RatingBar) vi.findViewById(R.id.rate1)).setRating(0);
            }

            return vi;
        }

    }

    /**
     * The execute arguments and the Integer result are not used; the outcome travels through the
     * activity fields Tsuccess, Category and array_searchedcourselist.
     */
    private class getCatList extends AsyncTask<String, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new dialog is made for each search and stored in the field that onPostExecute
            // dismisses; it is not cancelable, so it stays up until the reply has been handled.
            progressDialog = new ProgressDialog(SearchActivitys.this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected Integer doInBackground(String... params) {
            String jsonStr = null;
            HttpHandler sh = new HttpHandler();
            try {
                // The query is URL-encoded as UTF-8, so "yoga class" is sent as search=yoga+class;
                // if encoding throws, jsonStr stays null and the error branch below runs.
                jsonStr = sh.makeServiceCall(getString(R.string.service) + "api/search.php?search="+ URLEncoder.encode(e_search,"UTF-8"));
                Log.d("jsonStr", getString(R.string.service) +"api/search.php?search="+ URLEncoder.encode(e_search,"UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Without a response body, or with one that cannot be read, the error message is shown
            // as a "0" reply.
            if (jsonStr != null) {
                try {
                    // The reply must be an object with a "data" object that holds a "success"
                    // string; otherwise a JSONException moves to the catch block.
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    JSONObject object = jsonObj.getJSONObject("data");
                    Tsuccess = object.getString("success");
                    if (Tsuccess.equals("1")) {
                        // Each successful reply gets a fresh list. If "search_result" is absent,
                        // the list stays empty and the screen shows no rows.
                        array_searchedcourselist = new ArrayList<courselistGetterSetter>();
                        array_searchedcourselist.clear();
                        if(object.has("search_result")) {
                            JSONArray ja_data = object.getJSONArray("search_result");

                            // Extract data from json and store into ArrayList as class objects
                            for (int i = 0; i < ja_data.length(); i++) {
                                JSONObject json_data = ja_data.getJSONObject(i);
                                courselistGetterSetter course = new courselistGetterSetter();

                                // Each of these keys is required. A missing one throws a
                                // JSONException, so the whole reply is treated as an error and
                                // toasted, even if earlier courses were already added.
                                course.setCourse_id(json_data.getString("course_id"));
                                course.setCourse_name(json_data.getString("course_name"));
                                course.setCourse_detail(json_data.getString("course_detail"));
                                course.setCourse_price(json_data.getString("course_price"));
                                course.setCategory_name(json_data.getString("category_name"));
                                course.setCoach_name(json_data.getString("coach_name"));
                                course.setCourse_photo(json_data.getString("course_photo"));
                                // The allowed_trainee value is stored as the seats left, and
                                // trainer_id below is stored as the coach id.
                                course.setSeats_left(json_data.getString("allowed_trainee"));
                                course.setRating(json_data.getString("rating"));
                                course.setCoach_id(json_data.getString("trainer_id"));
                                course.setCourse_city(json_data.getString("course_city"));

                                array_searchedcourselist.add(course);
                            }
                        }
                    } else if (Tsuccess.equals("0")) {
                        // With success "0", search_result holds a message string instead of an
                        // array; it is shown as the toast.
                        Category = object.getString("search_result");
                    }
                } catch (final JSONException | NullPointerException e) {
                    e.printStackTrace();
                    Tsuccess = "0";
                    Category = getString(R.string.complain_error);
                }
            } else {
                Tsuccess = "0";
                Category = getString(R.string.complain_error);
            }
            return null;
        }
        @Override
        protected void onPostExecute(Integer bool) {
            // The dialog is dismissed before the result is shown, so it does not stay over the
            // toast or the new list.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            // Nothing is shown if success was never read. "0" shows the server's or the error
            // message as a toast, and any other value rebuilds the list.
            if (Tsuccess != null) {
                if (Tsuccess.equals("0")) {
                    Toast.makeText(SearchActivitys.this, Category, Toast.LENGTH_SHORT).show();
                } else {
                    // A new adapter is bound to the field's list after each such reply, replacing
                    // the rows from any earlier search.
                    LazyAdapter adapter = new LazyAdapter(SearchActivitys.this, array_searchedcourselist);
                    cat_list_detail.setAdapter(adapter);
                    cat_list_detail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                            Intent j = new Intent(SearchActivitys.this, CourseDtls.class);
                            // The id is passed as a String extra under "courseId", read from the
                            // list at the tapped position.
                            j.putExtra("courseId", ""+array_searchedcourselist.get(position).getCourse_id());
                            startActivity(j);
                        }
                    });
                }
            }
        }
    }


}
