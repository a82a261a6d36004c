/*
 * Shows the home screen: a three-column grid of categories and a strip of recommended coaches that
 * scrolls itself, with a drawer, search, a coach list link and an exit prompt. onCreate starts
 * crash reporting, colours the status bar, finds the views, loads fonts and sets listeners. Each
 * onResume starts two background loads in a chain: first the categories, then the coaches, but
 * only when the category list is not empty. Both loads show a non-cancelable ProgressDialog kept
 * in one shared field, which also stops a new load from starting while one runs. Once coaches
 * arrive, a timer moves the strip one page every three seconds until the next load or onDestroy
 * cancels it.
 */
package com.alriza.betx;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;
import com.alriza.getset.Categorygetst;
import com.alriza.getset.SliderGetSet;
import com.alriza.utils.ClickableViewPager;
import com.alriza.utils.FragmentDrawer;
import com.alriza.utils.HttpHandler;
import com.alriza.utils.MyRecyclerViewAdapter;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Static, so one list is shared by all instances. It is replaced on every resume that starts a
     * load, before the category task fills it.
     */
    private static ArrayList<Categorygetst> cGetSet;
    private RecyclerView recyclerView;
    private static int currentPage;
    private ClickableViewPager mPager;
    private static final int NUM_PAGES = 0;
    private DrawerLayout d_loayt;
    private TextView txt_title;
    /**
     * Dialog of whichever load task is running. Each task's onPreExecute replaces it, and
     * getCategories reads isShowing to tell whether a load is still in progress.
     */
    private ProgressDialog progressDialog;
    /**
     * True between onResume and onPause. The background tasks read it so the no-connection toast
     * is skipped when the screen is not in front.
     */
    private boolean isResumed;
    private String regId, android_id;
    private RelativeLayout img_btn;
    private ImageButton btn_d, btn_search;
    private String responseStr;
    private String uid;
    /**
     * Typefaces loaded from assets in initialization and held in static fields, so each onCreate
     * replaces them.
     */
    public static Typeface tf_head, tf_roboto_regular, bebue, bebue_light, bebue_normal;
    /**
     * Coaches for the strip. A fresh list is made just before each coach load, and that load
     * appends to it from its background thread.
     */
    private ArrayList<SliderGetSet> sgetset;
    /**
     * Drives the strip's auto-scroll. It is kept in a field so a later load and onDestroy can
     * cancel it.
     */
    private Timer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting starts first, ahead of the view setup below.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main);
        ChangeStatsBarColor();
        // initialization must run before setPreferences, which uses btn_search, btn_d, txt_title
        // and img_btn found there.
        initialization();
        setPreferences();

    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        // Runs on every resume, not only the first, so the grid and the coach strip are fetched
        // again each time the screen comes back (unless a load is still running).
        getCategories();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTimer != null) {
            // Stops the timer so it no longer posts page changes to the pager once the activity is
            // gone.
            mTimer.cancel();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    private void initialization() {
        TextView tv_header_text = (TextView) findViewById(R.id.header_text);
        TextView txt_head = (TextView) findViewById(R.id.txt_head);
        img_btn = (RelativeLayout) findViewById(R.id.img_btn);
        btn_d = (ImageButton) findViewById(R.id.btn_drawer);
        btn_search = (ImageButton) findViewById(R.id.btn_search);
        d_loayt = (DrawerLayout) findViewById(R.id.drawer_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        txt_title = (TextView) findViewById(R.id.txt_title);
        TextView btn_viewall = (TextView) findViewById(R.id.btn_viewall);
        FragmentDrawer drawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
        getSupportActionBar();
        // createFromAsset reads each font by its asset path, and a missing file makes it throw,
        // which ends onCreate.
        bebue = Typeface.createFromAsset(getAssets(), "fonts/BebasNeue Bold.otf");
        tf_head = Typeface.createFromAsset(getAssets(), "fonts/DroidKufi-Regular.ttf");
        bebue_light = Typeface.createFromAsset(getAssets(), "fonts/BebasNeue Book.otf");
        bebue_normal = Typeface.createFromAsset(getAssets(), "fonts/BebasNeue Regular.otf");
        tf_roboto_regular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular_0.ttf");
        txt_head.setText(R.string.txt_recommendedcoching);
        txt_head.setTypeface(bebue);
        tv_header_text.setText(R.string.courses_header);
        tv_header_text.setTypeface(bebue);
        setSupportActionBar(toolbar);
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, SearchActivitys.class);
                startActivity(intent);
            }
        });
        btn_viewall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, CoachList.class);
                startActivity(intent);
            }
        });
    }

    @SuppressLint("HardwareIds")
    private void setPreferences() {
        getSharedPreferences("profile", MODE_PRIVATE);
        btn_search.setBackgroundResource(R.drawable.btn_search_home);
        checkUid();
        btn_d.setBackgroundResource(R.drawable.hamburger_menu);
        txt_title.setVisibility(View.VISIBLE);
        txt_title.setText(R.string.txt_home);
        txt_title.setTypeface(bebue);
        // The whole img_btn area, not only the icon, opens the drawer from its start edge.
        img_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d_loayt.openDrawer(Gravity.START);
            }
        });
        // Per-device id read from the system secure settings.
        android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);



    }

    @Override
    public void onBackPressed() {
        // Back asks before leaving. setCancelable(false) means the Back key or a tap outside
        // cannot dismiss the question.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(getString(R.string.exitDialog))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // finishAffinity closes this activity and every activity below it in the
                        // task that shares its affinity.
                        MainActivity.this.finishAffinity();
                        //exit the application
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    private void checkUid() {
        // uid ends up as the stored value, or as an empty string when none is stored, so it is
        // never null after this call.
        SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
        uid = sp.getString("uid", null);
        Log.d("uid", uid + "");
        if (uid == null) {
            uid = "";
        } else {
            uid = sp.getString("uid", null);

        }
    }


    private void getCategories() {
        // A load still running (its dialog is up) is left to finish rather than started twice.
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        cGetSet = new ArrayList<>();
        // When the category task finishes with a non-empty list, it starts the coach task in turn.
        new getCategoryList().execute();
    }

    private void setCategoryView() {
        recyclerView = (RecyclerView) findViewById(R.id.gridView);
        // Three columns: seven categories, for example, fill rows of 3, 3 and 1.
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
        final ArrayList<Categorygetst> categories = cGetSet;
        final MyRecyclerViewAdapter myRecyclerViewAdapter = new MyRecyclerViewAdapter(getApplicationContext(), categories);
        recyclerView.setAdapter(myRecyclerViewAdapter);
        myRecyclerViewAdapter.setClickListener(new MyRecyclerViewAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(MainActivity.this, CategoryDetails.class);
                // position indexes categories, the same list the adapter was built from, even
                // after a later resume has replaced cGetSet.
                intent.putExtra("cat_id", categories.get(position).getCatgoryid());
                intent.putExtra("cat_name", categories.get(position).getCatName());
                intent.putExtra("cat_image", categories.get(position).getCategoryImage());
                intent.putExtra("cat_description", categories.get(position).getCategoryDescription());
                startActivity(intent);
            }
        });
    }

    private void setRecomendedCoachView() {
        mPager = (ClickableViewPager) findViewById(R.id.pager);
        // The adapter holds the list object it is given here. A later load that replaces sgetset
        // shows up only when this method runs again and sets a new adapter.
        mPager.setAdapter(new SlidingImage_Adapter(MainActivity.this, sgetset));
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (currentPage == -1) {
                    currentPage = 0;
                }
                try {


                    // Wraps around: with 4 coaches, item 3 goes to (3+1)%4 = 0, so the strip
                    // returns to the first page.
                    mPager.setCurrentItem(((mPager.getCurrentItem() + 1)) % sgetset.size());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        TimerTask mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the timer's own thread, so the page change is posted to
                // the pager to run on the UI thread.
                mPager.post(runnable);
            }
        };
        // One timer at a time: the one of an earlier load stops.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        // First step after 3 seconds, then one step every 3 seconds.
        mTimer.schedule(mTimerTask, 3000, 3000);
    }

    /**
     * Pager adapter for the coach strip. Each page shows a coach's name and photo, and tapping the
     * photo opens CoachDetailsActivity with that coach's id.
     */
    class SlidingImage_Adapter extends PagerAdapter {
        private final Context context;
        private final ArrayList<SliderGetSet> data;
        private final LayoutInflater inflater;

        SlidingImage_Adapter(Context context, ArrayList<SliderGetSet> data) {
            this.context = context;
            this.data = data;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The object returned by instantiateItem is the page view itself, so it is removed
            // directly.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull final ViewGroup container, final int position) {
            final View imageLayout = inflater.inflate(R.layout.slidingimages_layout, container, false);
            final TextView textView = (TextView) imageLayout.findViewById(R.id.txt_view);
            textView.setText(data.get(position).getCoach_name());
            final ImageView iv = (ImageView) imageLayout.findViewById(R.id.SliderImage);
            // The tag carries the page position, so the click listener can look up which coach was
            // tapped.
            iv.setTag(position);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent1 = new Intent(MainActivity.this, CoachDetailsActivity.class);
                    Log.e("Coach_ID", data.get(Integer.parseInt(iv.getTag().toString())).getCoach_id() + "");
                    intent1.putExtra("Coach_ID", "" + data.get(Integer.parseInt(iv.getTag().toString())).getCoach_id());
                    startActivity(intent1);
                }
            });
            // The URL is the service base string, then images/, then the photo name with spaces
            // encoded: a photo named a b.jpg becomes images/a%20b.jpg. The placeholder shows while
            // the image loads and when loading fails.
            Picasso.get().load(getString(R.string.service) + "images/" + data.get(position).getPhoto().replace(" ", "%20")).placeholder(R.drawable.placeholder).
                    error(R.drawable.placeholder).into(iv);
            Log.d("ImagePath", getString(R.string.service) + "images/" + data.get(position).getPhoto().replace(" ", "%20"));
            container.addView(imageLayout);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Pages are keyed by their own view, which matches what instantiateItem returns.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, and restoreState above ignores whatever it receives.
            return null;
        }

        @Override
        public float getPageWidth(int position) {
            // Each page takes a quarter of the pager width, so four coaches show at once.
            return 0.25f;
        }
    }

    /**
     * Loads recommended coaches into sgetset off the UI thread. It is started only from the
     * category task's onPostExecute, after sgetset has been reset.
     */
    private class getRecommendedCoachList extends AsyncTask<String, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Replaces the shared progressDialog with this task's own, which getCategories then
            // sees as a load in progress.
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... strings) {
            HttpHandler sh = new HttpHandler();
            // Expects {data:{success, category:[{id, photo, coach_id, coach_name}]}}. Any success
            // value other than "1" leaves sgetset empty.
            String jsonStr = sh.makeServiceCall(getString(R.string.service) + "api/recommended.php");
            Log.d("jsonStr", jsonStr + "");
            if (jsonStr != null) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    JSONObject dataJsonObj = jsonObject.getJSONObject("data");
                    if (dataJsonObj.getString("success").equals("1")) {
                        JSONArray jsonArray = dataJsonObj.getJSONArray("category");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject cJsonObject = jsonArray.getJSONObject(i);
                            SliderGetSet sliderGetSet = new SliderGetSet();
                            sliderGetSet.setId(cJsonObject.getString("id"));
                            sliderGetSet.setPhoto(cJsonObject.getString("photo"));
                            sliderGetSet.setCoach_id(cJsonObject.getString("coach_id"));
                            sliderGetSet.setCoach_name(cJsonObject.getString("coach_name"));
                            sgetset.add(sliderGetSet);
                        }
                    }
                } catch (final JSONException e) {
                    // A missing key or malformed JSON ends the loop, and coaches added before it
                    // stay in sgetset. The toast is posted to the UI thread because this code runs
                    // in the background.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Try again later!", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } else {
                // A null response is reported only while the screen is in front.
                if (isResumed) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast1 = Toast.makeText(getApplicationContext(), "Please Check Your Internet!", Toast.LENGTH_LONG);
                            toast1.show();
                        }
                    });
                }
            }
            // The result is not used: onPostExecute decides from sgetset alone.
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // Nothing happens unless this task's dialog is still showing. The strip is built only
            // when at least one coach arrived.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                if (!sgetset.isEmpty()) {
                    setRecomendedCoachView();
                } else {
                    Toast.makeText(MainActivity.this, R.string.errorNoData,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Loads categories into cGetSet off the UI thread and, if any arrive, starts the coach load.
     * getCategories replaces cGetSet before each run.
     */
    private class getCategoryList extends AsyncTask<String, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... strings) {
            HttpHandler sh = new HttpHandler();
            // Same response shape as the coach load, but each entry carries id, category_name,
            // image and description.
            String jsonStr = sh.makeServiceCall(getString(R.string.service) + "api/category.php");
            Log.d("Category NEW_URL", jsonStr + "");
            if (jsonStr != null) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    JSONObject dataJsonObj = jsonObject.getJSONObject("data");
                    if (dataJsonObj.getString("success").equals("1")) {
                        JSONArray jsonArray = dataJsonObj.getJSONArray("category");
                        for (int i = 0; i < jsonArray.length(); i++) {

                            Categorygetst categorygetst = new Categorygetst();
                            JSONObject cJsonObject = jsonArray.getJSONObject(i);

                            categorygetst.setCatgoryid(cJsonObject.getString("id"));
                            categorygetst.setCatName(cJsonObject.getString("category_name"));
                            categorygetst.setCategoryImage(cJsonObject.getString("image"));
                            categorygetst.setCategoryDescription(cJsonObject.getString("description"));
                            cGetSet.add(categorygetst);
                        }
                    }
                } catch (final JSONException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Try again later!", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } else {
                if (isResumed) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast1 = Toast.makeText(getApplicationContext(), "Please Check Your Internet!", Toast.LENGTH_LONG);
                            toast1.show();
                        }
                    });
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    // Coaches are fetched only when categories arrived, so an empty or failed
                    // category load leaves the strip as it was.
                    if (!cGetSet.isEmpty()) {
                        setCategoryView();
                        // sgetset must be a new list before the coach task starts, because its
                        // doInBackground appends to it.
                        sgetset = new ArrayList<>();
                        new getRecommendedCoachList().execute();
                    } else {
                        Toast.makeText(MainActivity.this, R.string.errorNoData,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {

            }
        }
    }


    //    get window and change status bar
    private void ChangeStatsBarColor() {
        Window window = getWindow();
        // Clearing translucency and asking to draw the system bar background lets
        // setStatusBarColor take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // setStatusBarColor exists only from Lollipop on, so older versions keep the default bar
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }

}
