/*
 * Loads the signed-in user's requests from the web service and lists them, with a popup menu that
 * narrows the list to one status. onCreate sets up the views, reads uid and utype from preferences
 * and then starts getListRequest. The task builds the URL from utype and uid and parses the
 * response on a worker thread. It fills array_request and five per-status lists, then shows the
 * full list in onPostExecute. The ListView, its adapter and arrTemp must always refer to the same
 * list, because item clicks look up the tapped request by position in arrTemp.
 */
package com.alriza.betx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;
import com.alriza.getset.requestGetterSetter;
import com.alriza.utils.FragmentDrawer;
import com.alriza.utils.HttpHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatListActivity extends AppCompatActivity {

    /**
     * The adapter most recently set from the popup menu; the load task sets its own local adapter
     * instead.
     */
    LazyAdapter lnew;
    private ProgressDialog progressDialog;
    /**
     * success and viewrecord are written by doInBackground on the worker thread and read by
     * onPostExecute on the UI thread. success stays null when no response arrives, so nothing is
     * shown after the dialog closes.
     */
    private String responseStr, status, success, uid, utype, viewrecord;
    private DrawerLayout drawerLayout;
    /**
     * array_request holds every parsed request; arrTemp is the list the ListView currently shows,
     * and the item click handler indexes into it.
     */
    private ArrayList<requestGetterSetter> array_request, arrTemp;
    private ListView ll_newrequest;
    /**
     * One list per status, filled during parsing by exact comparison with string resources; a
     * request whose status matches none of them appears only in array_request.
     */
    private ArrayList<requestGetterSetter> arrnew, arrcomplete, arrcancelled, arrdisapprone, arrapprove;

    private SharedPreferences Shared_UserLoginDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_list);
        ChangeStatsBarColor();
        initialization();
        getSharedPreferenceValues();
        // Must come after getSharedPreferenceValues, since doInBackground and the adapter both
        // read utype and uid.
        new getListRequest().execute();
    }

    @Override
    protected void onDestroy() {
        // A dialog still up when the screen goes (a rotation, say) is closed with it; the task
        // then finds it closed and leaves the old views alone.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    private void getSharedPreferenceValues() {
        // Private "user" preferences; uid and utype come back null when the keys are absent.
        Shared_UserLoginDetail = getSharedPreferences("user", MODE_PRIVATE);
        uid = Shared_UserLoginDetail.getString("uid", null);
        utype = Shared_UserLoginDetail.getString("utype", null);
        Log.d("uid", " " + uid + " uType " + utype);
    }

    public void showMenu(View v) {
        PopupMenu popup = new PopupMenu(StatListActivity.this, v);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // Each item points arrTemp and a new adapter at one bucket: i1 pending, i2
                // accepted, i3 rejected, i4 completed, i5 cancelled. Swapping both together keeps
                // click positions matching the rows shown.
                switch (item.getItemId()) {
                    case R.id.i1:
                        arrTemp = arrnew;
                        lnew = new LazyAdapter(StatListActivity.this, arrTemp);
                        ll_newrequest.setAdapter(lnew);
                        return true;
                    case R.id.i2:
                        arrTemp = arrapprove;
                        lnew = new LazyAdapter(StatListActivity.this, arrTemp);
                        ll_newrequest.setAdapter(lnew);
                        return true;
                    case R.id.i3:
                        arrTemp = arrdisapprone;
                        lnew = new LazyAdapter(StatListActivity.this, arrTemp);
                        ll_newrequest.setAdapter(lnew);
                        return true;
                    case R.id.i4:
                        arrTemp = arrcomplete;
                        lnew = new LazyAdapter(StatListActivity.this, arrTemp);
                        ll_newrequest.setAdapter(lnew);
                        return true;
                    case R.id.i5:
                        arrTemp = arrcancelled;
                        lnew = new LazyAdapter(StatListActivity.this, arrTemp);
                        ll_newrequest.setAdapter(lnew);
                        return true;
                }
                // Returning false tells PopupMenu the item was not handled here.
                return false;
            }
        });

        // The listener is attached before the menu is inflated and shown, so the first tap is
        // already handled.
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.button_menu, popup.getMenu());
        popup.show();
    }

    private void initialization() {
        drawerLayout = findViewById(R.id.drawer_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        RelativeLayout img_btn = findViewById(R.id.img_btn);
        img_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });
        TextView txt_title = findViewById(R.id.txt_title);
        txt_title.setText(getString(R.string.resuest));
        txt_title.setTypeface(MainActivity.bebue);
        Button btn_setting = findViewById(R.id.btn_setting);
        btn_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              showMenu(v);
            }
        });


        // Created before the task starts, so the worker thread and the click handler never meet
        // null lists.
        array_request = new ArrayList<requestGetterSetter>();
        arrTemp = new ArrayList<requestGetterSetter>();

        ll_newrequest = findViewById(R.id.ll_newrequest);
        ll_newrequest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is taken from arrTemp, so tapping row 2 while the accepted filter is
                // shown opens the third accepted request, sending its id as "Order_Id".
                requestGetterSetter request = arrTemp.get(position);
                Intent intent = new Intent(StatListActivity.this, OrderStatusActivity.class);
                intent.putExtra("Order_Id", request.getOrder_id());
                startActivity(intent);
            }
        });

        arrnew = new ArrayList<requestGetterSetter>();
        arrcomplete = new ArrayList<requestGetterSetter>();
        arrdisapprone = new ArrayList<requestGetterSetter>();
        arrcancelled = new ArrayList<requestGetterSetter>();
        arrapprove = new ArrayList<requestGetterSetter>();

        // The navigation drawer fragment is wired to the same DrawerLayout and toolbar used by the
        // button above.
        FragmentDrawer drawerFragment = (FragmentDrawer) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_navigation_drawer);
        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);

        // Ads load only when the isAD string resource is exactly "true". The view is shown once
        // loaded and removed from layout with GONE on failure.
        if (getString(R.string.isAD).equals("true")) {
            final AdView mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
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

    private void ChangeStatsBarColor() {
        Window window = this.getWindow();
        // Clearing the translucent flag and requesting system bar backgrounds lets the colour set
        // below take effect; setStatusBarColor exists only from API 21, hence the check.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(StatListActivity.this, R.color.colorPrimary));
        }
    }

    /**
     * Standard AsyncTask flow: onPreExecute and onPostExecute run on the UI thread, doInBackground
     * on a worker. The parameters and Integer result go unused; results pass through activity
     * fields.
     */
    private class getListRequest extends AsyncTask<String, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(StatListActivity.this);
            progressDialog.setMessage(getString(R.string.loading));
            // Not cancelable, so the user waits until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Cleared so that a repeated run starts from an empty list.
            array_request.clear();
            // Creating service handler class instance
            HttpHandler sh = new HttpHandler();
            String jsonStr = null, urlRequest = null;

            // Trainees query by user_id, every other type by coach_id; for example utype "trainee"
            // with uid "7" requests service + "api/status_list.php?user_id=7".
            if (utype.equals("trainee")) {
                urlRequest = getString(R.string.service) + "api/status_list.php?user_id=" + uid;
            } else {
                urlRequest = getString(R.string.service) + "api/status_list.php?coach_id=" + uid;
            }
            // The request URL is kept as the value if the service call throws
            jsonStr = urlRequest;
            try {
                jsonStr = sh.makeServiceCall(jsonStr);
                Log.d("NEW_URL", jsonStr);
                Log.d("jsonStr", "" + jsonStr);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }


            // A null response is reported as a connection problem; toasts are posted through
            // runOnUiThread because this method runs off the UI thread.
            if (jsonStr != null) {
                try {
                    // Expected shape: a top-level "data" object holding "success" and
                    // "view_status". When success is "1", view_status is an array of request
                    // objects; when it is "0", it is a message string.
                    JSONObject js = new JSONObject(jsonStr);
                    JSONObject jsonObject = js.getJSONObject("data");
                    success = jsonObject.getString("success");


                    Log.d("jsonStr1212", "" + jsonObject);

                    if (success.equals("1")) {

                        JSONArray jsonArry_result = jsonObject.getJSONArray("view_status");
                        for (int i = 0; i < jsonArry_result.length(); i++) {

                            // Each element must carry id, customer_name, od_date, od_time,
                            // course_photo, coach_name and status. A missing key throws
                            // JSONException, ending the loop with the items added so far kept and
                            // a toast shown.
                            JSONObject jsonObject_result = jsonArry_result.getJSONObject(i);
                            requestGetterSetter obj = new requestGetterSetter();

                            obj.setOrder_id(jsonObject_result.getString("id"));
                            obj.setCustomer_name(jsonObject_result.getString("customer_name"));
                            obj.setOddate(jsonObject_result.getString("od_date"));
                            obj.setOdtime(jsonObject_result.getString("od_time"));
                            obj.setCourse_photo(jsonObject_result.getString("course_photo"));
                            obj.setCoach_name(jsonObject_result.getString("coach_name"));
                            obj.setStatus(jsonObject_result.getString("status"));
                            status = jsonObject_result.getString("status");

                            array_request.add(obj);

                            // Comparison is against the string resource values, so the server's
                            // status text must equal them exactly, including case.
                            if (status.equals(getString(R.string.pending))) {
                                arrnew.add(obj);
                            }
                            if (status.equals(getString(R.string.accepted))) {
                                arrapprove.add(obj);
                            }
                            if (status.equals(getString(R.string.rejected))) {
                                arrdisapprone.add(obj);
                            }
                            if (status.equals(getString(R.string.completed))) {
                                arrcomplete.add(obj);
                            }
                            if (status.equals(getString(R.string.cancelled))) {
                                arrcancelled.add(obj);
                            }
                            Log.d("status", "" + status);
                            Log.d("checker", "" + arrnew.size());
                            Log.d("checker", "" + arrapprove.size());
                            Log.d("checker", "" + arrdisapprone.size());
                            Log.d("checker", "" + arrcomplete.size());
                            Log.d("checker", "" + arrcancelled.size());
                        }
                    } else if (success.equals("0")) {
                        // The message is saved for onPostExecute, which shows it as a toast.
                        viewrecord = jsonObject.getString("view_status");
                        Log.i("tag", viewrecord);
                    }
                } catch (final JSONException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "Json parsing error: " + e.getMessage(),
                                    Toast.LENGTH_LONG).show();
                        }
                    });

                }

            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                "Please Check Your Internet!", Toast.LENGTH_LONG)
                                .show();
                    }
                });

            }
            // The return value is ignored; onPostExecute reads success, viewrecord and
            // array_request instead.
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                // For example, with no response success keeps null and the dialog simply closes;
                // with "1" the full list appears, and with "0" the service's message is shown.
                if (success != null) {
                    if (success.equals("1")) {

                        // The full list is shown first, and arrTemp points at it so clicks resolve
                        // against array_request.
                        arrTemp = array_request;
                        LazyAdapter adapter = new LazyAdapter(StatListActivity.this, arrTemp);
                        ll_newrequest.setAdapter(adapter);

                    } else if (success.equals("0")) {

                        Toast.makeText(StatListActivity.this, viewrecord, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }


    /**
     * Turns each request into a row of cell_requeststatus, reusing recycled row views and choosing
     * labels by utype.
     */
    public class LazyAdapter extends BaseAdapter {

        private final Activity activity;
        private final ArrayList<requestGetterSetter> data;
        private LayoutInflater inflater = null;
        int pos;

        public LazyAdapter(Activity act, ArrayList<requestGetterSetter> list) {
            activity = act;
            data = list;
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the request; callers index arrTemp directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A new row is inflated only when there is no recycled view to reuse.
            if (convertView == null)
                view = inflater.inflate(R.layout.cell_requeststatus, null);
            try {
                requestGetterSetter obj = data.get(position);
                TextView txt_titleName, txt_name, txt_titledate, txt_date, txt_titlestatus, txt_status;
                txt_titleName = view.findViewById(R.id.txt_titleName);
                txt_name = view.findViewById(R.id.txt_name);
                txt_titledate = view.findViewById(R.id.txt_titledate);
                txt_date = view.findViewById(R.id.txt_date);
                txt_titlestatus = view.findViewById(R.id.txt_titlestatus);
                txt_status = view.findViewById(R.id.txt_status);
                txt_titleName.setTypeface(MainActivity.bebue_normal);
                txt_titledate.setTypeface(MainActivity.bebue_normal);
                txt_titlestatus.setTypeface(MainActivity.bebue_normal);
                txt_name.setTypeface(MainActivity.tf_roboto_regular);
                txt_date.setTypeface(MainActivity.tf_roboto_regular);
                txt_status.setTypeface(MainActivity.tf_roboto_regular);
                // Trainees see the coach's name; other users see the trainee's (customer) name.
                if (utype.equals("trainee")) {
                    txt_titleName.setText(getString(R.string.coach_name) + " :");
                    txt_name.setText(obj.getCoach_name());
                } else {
                    txt_titleName.setText(getString(R.string.trainee) + " :");
                    txt_name.setText(obj.getCustomer_name());
                }
                txt_titledate.setText(getString(R.string.date_of_request) + " :");
                txt_titlestatus.setText(getString(R.string.requeststatus) + " :");
                txt_date.setText(obj.getOddate() + " " + obj.getOdtime());
                txt_status.setText(obj.getStatus());
                ImageView trainerProfile = view.findViewById(R.id.img_trainer_profile);
                // URL is service + "images/course/" + photo name with only spaces escaped, so "my
                // pic.jpg" becomes "my%20pic.jpg".
                Picasso.get().load(getString(R.string.service)+"images/course/" + obj.getCourse_photo().replace(" ", "%20")).into(trainerProfile);
                Log.e("imaeg", getString(R.string.service)+"images/course/" + obj.getCourse_photo().replace(" ", "%20"));
            } catch (StringIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
            }
            return view;
        }
    }

}
