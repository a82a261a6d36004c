/*
 * Shows a list of courses below a horizontal strip of sport categories, and lets the user filter
 * the list by tapping a category. onCreate reads the stored user id and the saved filter values
 * from shared preferences, then getListCategory fetches the categories in the background. Only
 * when that reply carries success "1" does it fill the strip and start getAvailableCourses, which
 * fetches courses using the current filter fields. Tapping a category sets sports and runs the
 * course fetch again. Each course fetch builds a new arrCoursesList and installs a new LazyAdapter
 * on the list.
 */
package com.alriza.betx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.LayoutDirection;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;
import com.alriza.getset.Sportgetset;
import com.alriza.getset.courselistGetterSetter;
import com.alriza.utils.ClickableViewPager;
import com.alriza.utils.FragmentDrawer;
import com.alriza.utils.HttpHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindCourseActivity extends AppCompatActivity {

    private ListView ll_availbleCourse;
    /**
     * category holds the message text shown after a course fetch, and Tsuccess holds the success
     * flag of the last course reply; onPostExecute reads both.
     */
    private String category, Tsuccess;
    /**
     * Static, so every instance of this activity shares one list; getListCategory refills it and
     * the slider adapter keeps a reference to this same object.
     */
    private static ArrayList<Sportgetset> getset;
    ProgressDialog progressDialog;
    /**
     * Replaced by each getAvailableCourses run, and the same object is handed to LazyAdapter. The
     * item click indexes into it by row position, so rows and entries stay in step.
     */
    private ArrayList<courselistGetterSetter> arrCoursesList;
    /**
     * Each value is appended to the course query as a parameter, and an empty string sends an
     * empty parameter. sports is set only by tapping a category in the slider.
     */
    private String location = "", gender = "", age = "", expirence_level = "", rating = "", sports = "";
    private SharedPreferences Shared_UserLoginDetail;
    /**
     * A null value here means no login is stored, and item clicks then open LoginActivity instead
     * of the course details.
     */
    private String uid;

    DrawerLayout drawerLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findcourse);
        ChangeStatsBarColor();

        // Views and filter values must be set up before getCatgoryList, because the course fetch
        // it triggers reads the filter fields and the list view.
        InitilizeViews();
        getCatgoryList();
    }

    private void getCatgoryList() {
        // A fresh list is created before the task runs; doInBackground then clears and fills it.
        getset = new ArrayList<>();
        new getListCategory().execute();
    }

    private void InitilizeViews() {
        Shared_UserLoginDetail = getSharedPreferences("user", MODE_PRIVATE);
        uid = Shared_UserLoginDetail.getString("uid", null);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        final TextView txt_title = (TextView) findViewById(R.id.txt_title);
        ll_availbleCourse = (ListView) findViewById(R.id.ll_availbleCourse);
        final Button btn_filter = (Button) findViewById(R.id.btn_filter);
        ImageButton ibtn_drawer = (ImageButton) findViewById(R.id.btn_drawer);
        RelativeLayout img_btn = (RelativeLayout) findViewById(R.id.img_btn);
        ImageButton btn_search = (ImageButton) findViewById(R.id.btn_search);
        FragmentDrawer drawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
        // Mirrors the drawer icon horizontally for right-to-left layouts, so it points the right
        // way.
        if (this.getResources().getConfiguration().getLayoutDirection() == LayoutDirection.RTL) {
            ibtn_drawer.setRotationY(180);
        }
        ibtn_drawer.setVisibility(View.VISIBLE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        btn_search.setVisibility(View.GONE);
        img_btn.setVisibility(View.VISIBLE);
        txt_title.setVisibility(View.VISIBLE);
        txt_title.setText(getString(R.string.courses));
        txt_title.setTextSize(26);
        txt_title.setTypeface(MainActivity.bebue);
        btn_filter.setVisibility(View.VISIBLE);
        // Filter values come from the "form_values" preferences and are read only here, during
        // onCreate, so later changes affect this instance only once it is created again.
        SharedPreferences SP_filter = getSharedPreferences("form_values", MODE_PRIVATE);
        location = SP_filter.getString("location", "");
        gender = SP_filter.getString("gender", "");
        expirence_level = SP_filter.getString("expirence_level", "");
        rating = SP_filter.getString("rating", "");
        age = SP_filter.getString("age_group", "");
        btn_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent int_search = new Intent(FindCourseActivity.this, Search.class);
                startActivity(int_search);
            }
        });

        img_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(Gravity.START);
            }
        });

        ll_availbleCourse.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.e("Click", "click");
                if (uid != null) {
                    Intent i1 = new Intent(FindCourseActivity.this, CourseDtls.class);
                    // Prefixing "" turns the course id into a String extra, whatever type the
                    // getter returns.
                    i1.putExtra("courseId", "" + arrCoursesList.get(i).getCourse_id());
                    startActivity(i1);
                } else {
                    Intent login = new Intent(FindCourseActivity.this, LoginActivity.class);
                    startActivity(login);
                }
            }
        });

        // Ads load only when the isAD string resource is exactly "true". The ad view becomes
        // visible only after a successful load and is hidden when loading fails.
        if (getString(R.string.isAD).equals("true")) {
            final AdView mAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            // Set an AdListener for the AdView
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mAdView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    mAdView.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    private void ChangeStatsBarColor() {
        Window window = this.getWindow();
        // Clearing translucency and enabling system bar backgrounds lets setStatusBarColor take
        // effect. The color itself is applied only on Lollipop and later.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }

    /**
     * Fetches the sport categories into getset, and on success fills the slider and starts the
     * first course fetch.
     */
    private class getListCategory extends AsyncTask<String, Integer, Integer> {
        String success;
        /**
         * The dialog cannot be cancelled, so it blocks the screen until onPostExecute dismisses
         * it.
         */
        final ProgressDialog pd = new ProgressDialog(FindCourseActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setMessage(getString(R.string.loading));
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Integer doInBackground(String... strings) {

            // The shared static list is emptied on the background thread before it is refilled.
            getset.clear();
            String jsonStr = new HttpHandler().makeServiceCall(getString(R.string.service) + "api/category.php?");
            Log.d("jsonStr", "" + jsonStr);
            // A null reply means no body came back. The toast goes through runOnUiThread because
            // doInBackground runs off the main thread.
            if (jsonStr != null) {
                try {
                    final JSONObject jsonObject = new JSONObject(jsonStr);
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    // success is read before the category array. If the array is missing, success
                    // may already be "1" while getset stays empty.
                    success = dataObject.getString("success");
                    JSONArray jsonArray = dataObject.getJSONArray("category");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject categoryObject = jsonArray.getJSONObject(i);
                        Sportgetset obj = new Sportgetset();

                        obj.setCategory_id("" + (categoryObject.getString("id")));
                        obj.setCategory_name("" + categoryObject.getString("category_name"));
                        obj.setCategory_image("" + categoryObject.getString("image"));

                        getset.add(obj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Please Check Your Internet!", Toast.LENGTH_LONG).show();
                    }
                });
            }
            // The Integer result is not used; onPostExecute reads the success field instead.
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            if (pd.isShowing()) {
                pd.dismiss();
            }

            // success stays null when there was no reply or parsing failed before it was read. In
            // that case neither the slider nor the course list is loaded.
            if (success != null && success.equals("1")) {
                /************Slider Image Set********************/
                ClickableViewPager viewPager = (ClickableViewPager) findViewById(R.id.slidingCourse);
                // An empty category list leaves the pager without an adapter, but courses are
                // still fetched on the next line.
                if (!getset.isEmpty())
                    viewPager.setAdapter(new SlidingImage_Adapter(FindCourseActivity.this, getset));
                new getAvailableCourses().execute();

            }
        }
    }

    /******************************************************************Slider******************************************************************/
    class SlidingImage_Adapter extends PagerAdapter {

        private final LayoutInflater inflater;
        private final Context context;
        private final ArrayList<Sportgetset> data;

        /**
         * Stores the given list itself rather than a copy, so the pager shows whatever getset
         * currently holds.
         */
        SlidingImage_Adapter(Context context, ArrayList<Sportgetset> categories) {
            this.context = context;
            this.data = categories;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // instantiateItem returns the page view as its key object, so removing that object
            // removes the page. For the same reason isViewFromObject compares the view and the
            // object directly.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            // Inflated with attachToRoot set to false and then added explicitly on the addView
            // line below, so the view is attached exactly once.
            View imageLayout = inflater.inflate(R.layout.courseview1, container, false);
            TextView txt_category = (TextView) imageLayout.findViewById(R.id.txt_view);
            txt_category.setTypeface(MainActivity.tf_roboto_regular);
            txt_category.setText(data.get(position).getCategory_name());
            ImageView imageView = (ImageView) imageLayout.findViewById(R.id.SliderImage);
            imageView.setTag(position);
            // The image URL is the service base plus "images/" plus the stored file name. The
            // placeholder shows while loading and replaces the image if loading fails.
            Picasso.get()
                    .load(getString(R.string.service) + "images/" + data.get(position).getCategory_image())
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder).into(imageView);
            container.addView(imageLayout);
            imageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sets the sports filter to the tapped category's id and starts a new course
                    // fetch, keeping the other filters. Each tap creates another task and another
                    // progress dialog.
                    sports = data.get(position).getCategory_id();
                    new getAvailableCourses().execute();
                }
            });

            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public float getPageWidth(int position) {
            // Each page takes a quarter of the pager width, so four categories are visible at
            // once.
            return 0.25f;
        }

        /**
         * No adapter state is saved or restored; pages are rebuilt from data each time.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    /**
     * List adapter that turns each course entry into one cell_courselist row.
     */
    public class LazyAdapter extends BaseAdapter {

        private final Activity activity;
        private final ArrayList<courselistGetterSetter> data;
        private LayoutInflater inflater = null;

        public LazyAdapter(Activity a, ArrayList<courselistGetterSetter> d) {
            activity = a;
            data = d;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return data.size();
        }

        /**
         * Returns the position itself, not the course entry; the click listener reads
         * arrCoursesList directly instead.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            // A recycled row is reused as is. Every text, the image and the rating are set again
            // below, so no values from the previous row remain.
            if (convertView == null)
                vi = inflater.inflate(R.layout.cell_courselist, parent, false);

            // Instantiating all the views
            final TextView txt_trainer_name = (TextView) vi.findViewById(R.id.txt_trainee_name1);
            TextView txt_location = (TextView) vi.findViewById(R.id.txt_location);
            TextView txt_trainer_category = (TextView) vi.findViewById(R.id.txt_trainer_category);
            TextView txt_course_description = (TextView) vi.findViewById(R.id.txt_course_description);
            TextView txt_course_price = (TextView) vi.findViewById(R.id.txt_course_price);
            TextView txt_enroll = (TextView) vi.findViewById(R.id.enroll);
            ImageView img_trainer_profile = (ImageView) vi.findViewById(R.id.img_trainer_profile);
            TextView txt_seat_left = (TextView) vi.findViewById(R.id.txt_seat_left);

            courselistGetterSetter obj = data.get(position);

            // Setting all values in views
            txt_enroll.setTypeface(MainActivity.bebue_light);
            txt_seat_left.setTypeface(MainActivity.bebue_normal);
            txt_location.setText(obj.getCourse_city());
            txt_location.setTypeface(MainActivity.bebue_light);

            txt_trainer_name.setTypeface(MainActivity.bebue_normal);
            txt_trainer_category.setTypeface(MainActivity.bebue_light);
            txt_course_description.setTypeface(MainActivity.tf_roboto_regular);

            txt_trainer_name.setText(obj.getCourse_name());
            // Builds the category name, then the localized "by" word and the coach name in
            // parentheses.
            txt_trainer_category.setText(obj.getCategory_name() + " (" + getString(R.string.by) + " " + obj.getCoach_name() + ")");
            txt_course_description.setText(obj.getCourse_detail());
            // The seat count comes first and the localized seats-left text follows after a space,
            // as in "5 " plus that text.
            txt_seat_left.setText(obj.getSeats_left() + " " + getString(R.string.txt_seats_left));

            txt_course_price.setTypeface(MainActivity.bebue_light);
            txt_course_price.setText(getString(R.string.usd) + " " + obj.getCourse_price());
            // Loading image from URL
            Picasso.get()
                    .load(getString(R.string.service) + "images/course/" + obj.getCourse_photo().replace(" ", "%20"))
                    .placeholder(R.drawable.rect_placeholder)
                    .into(img_trainer_profile);
            Log.d("Image", getString(R.string.service) + "images/course/" + obj.getCourse_photo().replace(" ", "%20"));
            RatingBar rb = (RatingBar) vi.findViewById(R.id.rate1);
            try {
                // A numeric rating string such as "4.5" fills four and a half stars.
                rb.setRating(Float.parseFloat(data.get(position).getRating()));
            } catch (NumberFormatException ex) {
                // a non-numeric rating empties the bar, also on a recycled row
                rb.setRating(0);
            }
            return vi;
        }


    }

    /**
     * Fetches courses matching the current filter fields and replaces the list adapter with the
     * result.
     */
    private class getAvailableCourses extends AsyncTask<String, Integer, Integer> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new dialog is created for every run, so overlapping runs each show and dismiss
            // their own dialog.
            progressDialog = new ProgressDialog(FindCourseActivity.this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // A new list is assigned on the background thread, and the adapter built in
            // onPostExecute receives this new list.
            arrCoursesList = new ArrayList<>();
            arrCoursesList.clear();
            // Making a request to url and getting response
            String jsonStr = new HttpHandler().makeServiceCall(
                    getString(R.string.service) + "api/courselist.php?filterbygender=" + gender + "&filterbylocation=" + Uri.encode(location) + "&filterbyrating=" + rating + "&filterbyexperience=" + expirence_level + "&filterbyage=" + age + "&filterbysports=" + sports
            );

            if (jsonStr != null) {
                try {
                    Log.e("Check", getString(R.string.service) + "api/courselist.php?filterbygender=" + gender + "&filterbylocation=" + location + "&filterbyrating=" + rating + "&filterbyexperience=" + expirence_level + "&filterbyage=" + age + "&filterbysports=" + sports);

                    JSONObject jsonObj = new JSONObject(jsonStr);
                    JSONObject data = jsonObj.getJSONObject("data");

                    Tsuccess = data.getString("success");

                    // On "1" each entry under "category" becomes one course row. If that key is
                    // absent, the list stays empty.
                    if (Tsuccess.equals("1")) {

                        if (data.has("category")) {

                            JSONArray citem = data.getJSONArray("category");
                            JSONObject r;

                            for (int i = 0; i < citem.length(); i++) {
                                r = citem.getJSONObject(i);

                                courselistGetterSetter courselistGetterSetter = new courselistGetterSetter();
                                courselistGetterSetter.setCoach_id(r.getString("course_id"));
                                courselistGetterSetter.setCourse_name(r.getString("course_name"));
                                courselistGetterSetter.setCourse_detail(r.getString("course_detail"));
                                courselistGetterSetter.setCourse_price(r.getString("course_price"));
                                courselistGetterSetter.setCategory_name(r.getString("category_name"));
                                courselistGetterSetter.setCourse_id(r.getString("course_id"));
                                courselistGetterSetter.setCoach_name(r.getString("coach_name"));
                                courselistGetterSetter.setCourse_city(r.getString("course_city"));
                                courselistGetterSetter.setCourse_photo(r.getString("course_image"));
                                courselistGetterSetter.setRating(r.getString("rating"));
                                // The seats-left count shown in each row is read from the
                                // "allowed_trainee" field.
                                courselistGetterSetter.setSeats_left(r.getString("allowed_trainee"));

                                arrCoursesList.add(courselistGetterSetter);
                            }
                        }

                    } else if (Tsuccess.equals("0")) {
                        // On "0" the "category" key holds a message string instead of an array,
                        // and onPostExecute shows it as a toast.
                        category = data.getString("category");

                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

            } else {
                // Tsuccess is not assigned on this path. The toast in onPostExecute shows this
                // text only when Tsuccess, left over from an earlier run, equals "0".
                category = getString(R.string.internet);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Comparing from the "0" literal avoids an exception when Tsuccess was never assigned.
            if ("0".equals(Tsuccess)) {
                Toast.makeText(FindCourseActivity.this, category, Toast.LENGTH_LONG).show();
            }
            // A new adapter is set after every run, even a failed one, so the list always shows
            // the latest result, possibly empty.
            LazyAdapter adapter = new LazyAdapter(FindCourseActivity.this, arrCoursesList);
            ll_availbleCourse.setAdapter(adapter);
        }

    }
}
