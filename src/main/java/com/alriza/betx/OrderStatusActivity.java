/*
 * Shows one order, fetched by the Order_Id extra, and lets the stored user move it to a new
 * status. onCreate reads utype and uid from the "user" preferences, binds and styles the views,
 * then starts getStatusDetails. That task downloads the order JSON and parses it into the
 * activity's string fields; only when a status was read does it fill the layout and set up the
 * buttons. setStatusButton picks the visible buttons and the status each sends from utype and the
 * current status. A tap copies that status into finalNextStatus and starts postStatusData, which
 * posts it as a multipart form and leaves the screen on success.
 */
package com.alriza.betx;

import android.app.ProgressDialog;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.alriza.utils.AndroidMultiPartEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderStatusActivity extends AppCompatActivity {

    private TextView courseName, courseCategory, txt_seat, txt_location, txt_age, txt_height, txt_seat_left, txt_weight, txt_traineeinformation, txt_trainee_name, txt_Mobilenumber, txt_email, txt_title;
    private TextView txt_titleTraineeName, txt_titleage, txt_titleweight, txt_titleheight, txt_titleemail, txt_titleMobilenumber;
    private ImageView img_course_photo;
    private RelativeLayout img_btnback;
    private Button btn_request1, btn_request2;
    /**
     * utype decides both which status moves are offered and whether uid is sent as user_id or
     * coach_id; both are read from preferences and are null if never stored.
     */
    private SharedPreferences Shared_UserLoginDetail;
    private String utype;
    String uid;
    private ProgressDialog progressDialog;
    /**
     * str_nextStatus1 and str_nextStatus2 hold the status each button sends, set in
     * setStatusButton; finalNextStatus is the one copied on the latest tap and is read by
     * postStatusData on its worker thread.
     */
    String str_currentStatus, str_Orderid, finalNextStatus, str_nextStatus1, str_nextStatus2;
    /**
     * Filled from the order object by getjsonparsing and read by setDataInLayout; they stay null
     * when the reply's success is not "1" or parsing stops before them.
     */
    String course_name, coach_name, category_name, course_detail, seats_left, course_price, trainee_name, year, month, height, weight, mobile, email, course_photo, course_address, allowed_trainee;
    /**
     * Set by postStatusData.doInBackground to the 200 body, an error line or an exception text,
     * then parsed in its onPostExecute.
     */
    String responseStr;
    /**
     * Length in bytes of the multipart body, used to turn transferred bytes into a percentage; for
     * a 400-byte body, 100 bytes sent gives 25.
     */
    long totalSize = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statusdetail);
        ChangeStatsBarColor();
        getSharedPrefrenceValues();
        initializing();
        // The fetch starts last because its onPostExecute reads utype and the bound views, which
        // the two calls above prepare.
        new getStatusDetails().execute();
    }

    /**
     * Binds both buttons and maps the current status to the offered moves. A trainee can only
     * cancel a pending or accepted order, through the first button. Any other utype gets the coach
     * side: accept or reject a pending order, or complete an accepted one. Rejected, cancelled and
     * completed orders hide both buttons. A status matching none of the strings leaves the buttons
     * as the layout defines them, with their next status still null.
     */
    private void setStatusButton() {
        btn_request1 = (Button) findViewById(R.id.btn_request1);
        btn_request1.setTypeface(MainActivity.bebue_normal);
        btn_request1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener reads str_nextStatus1 at tap time, not when it is attached, so the
                // value assigned further down in this method is the one sent.
                finalNextStatus = str_nextStatus1;
                new postStatusData().execute();
            }
        });
        btn_request2 = (Button) findViewById(R.id.btn_request2);
        btn_request2.setTypeface(MainActivity.bebue_normal);
        btn_request2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finalNextStatus = str_nextStatus2;
                new postStatusData().execute();
            }
        });

        // utype is dereferenced here, so the "user" preferences must hold a utype; any value other
        // than exactly "trainee" takes the coach branch.
        if (utype.equals("trainee")) {
            // Statuses are compared with string resources, so the server's status text must match
            // these strings exactly, and the same strings are what gets posted back.
            if (str_currentStatus.equals(getString(R.string.pending))) {
                btn_request2.setVisibility(View.GONE);
                btn_request1.setVisibility(View.VISIBLE);
                btn_request1.setText(getString(R.string.cancelled));
                str_nextStatus1 = getString(R.string.cancelled);
            } else if (str_currentStatus.equals(getString(R.string.accepted))) {
                btn_request2.setVisibility(View.GONE);
                btn_request1.setVisibility(View.VISIBLE);
                // The label differs from the pending case, but both send the cancelled status.
                btn_request1.setText(getString(R.string.button_status_cancel));
                str_nextStatus1 = getString(R.string.cancelled);
            } else if (str_currentStatus.equals(getString(R.string.rejected))) {
                btn_request2.setVisibility(View.GONE);
                btn_request1.setVisibility(View.GONE);
            } else if (str_currentStatus.equals(getString(R.string.cancelled))) {
                btn_request2.setVisibility(View.GONE);
                btn_request1.setVisibility(View.GONE);
            } else if (str_currentStatus.equals(getString(R.string.completed))) {
                btn_request2.setVisibility(View.GONE);
                btn_request1.setVisibility(View.GONE);
            }
        } else {
            if (str_currentStatus.equals(getString(R.string.pending))) {
                btn_request2.setVisibility(View.VISIBLE);
                btn_request1.setVisibility(View.VISIBLE);
                btn_request1.setText(getString(R.string.button_status_accept));
                btn_request2.setText(getString(R.string.button_status_reject));
                // The first button always carries the forward move and the second the rejection,
                // so btn_request2 is only shown while the order is pending.
                str_nextStatus1 = getString(R.string.accepted);
                str_nextStatus2 = getString(R.string.rejected);
            } else if (str_currentStatus.equals(getString(R.string.accepted))) {
                btn_request2.setVisibility(View.GONE);
                btn_request1.setVisibility(View.VISIBLE);
                btn_request1.setText(getString(R.string.button_status_complete));
                str_nextStatus1 = getString(R.string.completed);
            } else if (str_currentStatus.equals(getString(R.string.rejected))) {
                btn_request2.setVisibility(View.GONE);
                btn_request1.setVisibility(View.GONE);
            } else if (str_currentStatus.equals(getString(R.string.cancelled))) {
                btn_request2.setVisibility(View.GONE);
                btn_request1.setVisibility(View.GONE);
            } else if (str_currentStatus.equals(getString(R.string.completed))) {
                btn_request2.setVisibility(View.GONE);
                btn_request1.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Both reads use a null default, so an empty "user" store gives null for utype and uid.
     */
    private void getSharedPrefrenceValues() {
        Shared_UserLoginDetail = getSharedPreferences("user", MODE_PRIVATE);
        utype = Shared_UserLoginDetail.getString("utype", null);
        uid = Shared_UserLoginDetail.getString("uid", null);
        Log.d("uiddd", "ytype " + utype);
    }

    private void initializing() {
        // The id is later joined into the details URL without encoding, so it must be URL-safe as
        // is; a missing extra gives null, which string joining turns into the text "null".
        str_Orderid = getIntent().getStringExtra("Order_Id");

        img_course_photo = (ImageView) findViewById(R.id.img_pro);
        txt_title = (TextView) findViewById(R.id.txt_title);
        courseName = (TextView) findViewById(R.id.txt_coursename);
        courseCategory = (TextView) findViewById(R.id.txt_cat);
        txt_location = (TextView) findViewById(R.id.txt_location);
        txt_seat_left = (TextView) findViewById(R.id.txt_seat_left);
        txt_seat = (TextView) findViewById(R.id.txt_seat);
        txt_traineeinformation = (TextView) findViewById(R.id.txt_traineeinformation);
        txt_titleTraineeName = (TextView) findViewById(R.id.txt_titleTraineeName);
        txt_titleMobilenumber = (TextView) findViewById(R.id.txt_titleMobilenumber);
        txt_titleage = (TextView) findViewById(R.id.txt_titleage);
        txt_titleemail = (TextView) findViewById(R.id.txt_titleemail);
        txt_titleheight = (TextView) findViewById(R.id.txt_titleheight);
        txt_titleweight = (TextView) findViewById(R.id.txt_titleweight);
        txt_weight = (TextView) findViewById(R.id.txt_weight);
        txt_height = (TextView) findViewById(R.id.txt_height);
        txt_email = (TextView) findViewById(R.id.txt_email);
        txt_age = (TextView) findViewById(R.id.txt_age);
        txt_Mobilenumber = (TextView) findViewById(R.id.txt_Mobilenumber);
        txt_trainee_name = (TextView) findViewById(R.id.txt_trainee_name);
        img_btnback = (RelativeLayout) findViewById(R.id.img_btnback);

        //==========APPLYING FONTS TO VARIOUS UI COMPONENTS==============//
        txt_location.setTypeface(MainActivity.tf_roboto_regular);
        courseName.setTypeface(MainActivity.bebue_normal);
        courseCategory.setTypeface(MainActivity.bebue_normal);
        txt_seat.setTypeface(MainActivity.bebue_normal);
        txt_seat_left.setTypeface(MainActivity.bebue_normal);
        txt_title.setTypeface(MainActivity.bebue);
        txt_traineeinformation.setTypeface(MainActivity.bebue_normal);
        txt_titleTraineeName.setTypeface(MainActivity.tf_roboto_regular);
        txt_titleMobilenumber.setTypeface(MainActivity.tf_roboto_regular);
        txt_titleage.setTypeface(MainActivity.tf_roboto_regular);
        txt_titleemail.setTypeface(MainActivity.tf_roboto_regular);
        txt_titleheight.setTypeface(MainActivity.tf_roboto_regular);
        txt_titleweight.setTypeface(MainActivity.tf_roboto_regular);
        txt_weight.setTypeface(MainActivity.tf_roboto_regular);
        txt_height.setTypeface(MainActivity.tf_roboto_regular);
        txt_email.setTypeface(MainActivity.tf_roboto_regular);
        txt_age.setTypeface(MainActivity.tf_roboto_regular);
        txt_Mobilenumber.setTypeface(MainActivity.tf_roboto_regular);
        txt_trainee_name.setTypeface(MainActivity.tf_roboto_regular);
        txt_title.setText(getString(R.string.request_status));

        // The back area calls onBackPressed instead of starting another activity, so it returns to
        // the previous screen.
        img_btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Writes the parsed fields into the views, each value followed by a space and its unit label.
     * The age line uses fixed English words, so year 25 and month 3 give "25 Years 3 Months".
     */
    private void setDataInLayout() {
        txt_weight.setText(weight + " " + getString(R.string.kgs));
        txt_height.setText(height + " " + getString(R.string.cms));
        txt_email.setText(email);
        txt_age.setText(year + " Years " + month + " Months");
        txt_Mobilenumber.setText(mobile);
        txt_trainee_name.setText(trainee_name);
        txt_location.setText(course_address);
        courseName.setText(course_name);
        // For category "Yoga" and coach "Ana" this reads "Yoga (by Ana)".
        courseCategory.setText(category_name + " (by " + coach_name + ")");
        txt_seat.setText(allowed_trainee + " " + getString(R.string.total_seats));
        txt_seat_left.setText(seats_left + " " + getString(R.string.txt_seats_left));
        // Only spaces in the file name are replaced with %20; other characters pass unchanged, so
        // "my photo.jpg" loads images/course/my%20photo.jpg.
        Picasso.get().load(getString(R.string.service) + "images/course/" + course_photo.replace(" ", "%20")).into(img_course_photo);
        Log.e("imaeg", getString(R.string.service) + "images/course/" + course_photo.replace(" ", "%20"));
    }

    /**
     * Fetches the order and keeps the raw reply in Response, which starts empty so that a failed
     * request still hands parsing a string, which fails with JSONException.
     */
    public class getStatusDetails extends AsyncTask<Void, Void, Void> {
        String Response = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //Show a progress dialog while the order details load
            progressDialog = new ProgressDialog(OrderStatusActivity.this);
            progressDialog.setMessage("Loading..");
            // Unlike the posting dialog this one can be cancelled; with no cancel listener,
            // cancelling only hides it and the task keeps running.
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                URL NEW_URL = new URL(getString(R.string.service) + "api/order_details.php?order_id=" + str_Orderid);
                Log.d("NEW_URL", "" + NEW_URL);

                URLConnection urlConnection = NEW_URL.openConnection();
                urlConnection.connect();

                InputStream in = urlConnection.getInputStream();
                Log.d("input", "" + in);
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                String line = reader.readLine();
                StringBuilder all = new StringBuilder();
                while (line != null) {
                    all.append(line);
                    line = reader.readLine();
                }
                reader.close();
                Log.d("NEW_URL", "" + all);
                // Response is replaced only after the whole body is read; on IOException it stays
                // empty.
                Response = all.toString();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            //Dismiss the progress dialog
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            // Parsing must come before the layout and button steps because both read the fields it
            // sets. Without a parsed order there is nothing to show.
            getjsonparsing();
            // A null status marks a missing order: success other than "1", an empty or unreadable
            // reply, or a missing key before status all end here with the complain_error toast.
            if (str_currentStatus == null) {
                Toast.makeText(OrderStatusActivity.this, getString(R.string.complain_error), Toast.LENGTH_LONG).show();
                return;
            }
            setDataInLayout();
            setStatusButton();
        }

        /**
         * Parses Response into the activity fields only when data.success is "1", reading the
         * order from the object under the key order_id. Keys are read in order, and a missing one
         * throws JSONException, which is logged; the fields from that key on are not set by this
         * call.
         */
        private void getjsonparsing() {
            try {
                JSONObject dataJsonObject = new JSONObject(Response).getJSONObject("data");
                if (dataJsonObject.getString("success").equals("1")) {
                    JSONObject order = dataJsonObject.getJSONObject("order_id");
                    course_name = order.getString("course_name");
                    coach_name = order.getString("coach_name");
                    category_name = order.getString("category_name");
                    course_detail = order.getString("course_detail");
                    seats_left = order.getString("seats_left");
                    course_price = order.getString("course_price");
                    trainee_name = order.getString("trainee_name");
                    year = order.getString("year");
                    month = order.getString("month");
                    height = order.getString("height");
                    weight = order.getString("weight");
                    mobile = order.getString("mobile");
                    email = order.getString("email");
                    course_photo = order.getString("course_photo");
                    str_currentStatus = order.getString("status");
                    course_address = order.getString("course_address");
                    allowed_trainee = order.getString("allowed_trainee");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The window must stop being translucent and draw system bar backgrounds before
     * setStatusBarColor has any effect; that call is only available from API 21.
     */
    private void ChangeStatsBarColor() {
        Window window = this.getWindow();
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // finally change the color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }

    /**
     * Posts the chosen status for this order as a multipart form and handles the reply. Inputs
     * come from the activity fields str_Orderid, finalNextStatus, utype and uid, and the reply
     * comes back through responseStr.
     */
    private class postStatusData extends AsyncTask<String, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //Show a progress dialog while the status is sent
            progressDialog = new ProgressDialog(OrderStatusActivity.this);
            progressDialog.setMessage(getString(R.string.loading));
            // Not cancellable, so the screen stays blocked until onPostExecute dismisses the
            // dialog.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(getString(R.string.service) + "api/response_order.php");
            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {
                            @Override
                            public void transferred(long num) {
                                // totalSize is assigned below before execute sends any bytes, so
                                // it holds the body length here; 250 of 1000 bytes sent gives 25.
                                publishProgress((int) ((num / (float) totalSize) * 100));
                            }
                        });
                Log.d("DATA", str_Orderid + " " + str_nextStatus1);
                // The id goes under user_id for trainees and coach_id for every other utype,
                // matching the branches in setStatusButton.
                if (utype.equals("trainee")) {
                    entity.addPart("user_id", new StringBody(uid));
                } else {
                    entity.addPart("coach_id", new StringBody(uid));
                }
                entity.addPart("order_id", new StringBody(str_Orderid));
                // finalNextStatus was copied from the tapped button's next status on the UI thread
                // just before this task started.
                entity.addPart("status", new StringBody(finalNextStatus));
                // The length is read after all parts are added so it covers the whole body.
                totalSize = entity.getContentLength();
                httpPost.setEntity(entity);
                // Making server call
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity r_entity = httpResponse.getEntity();

                int statusCode = httpResponse.getStatusLine().getStatusCode();
                // Only a 200 body is kept. The error text below is not JSON, so parsing it in
                // onPostExecute throws and the complain_error toast appears.
                if (statusCode == 200) {
                    // Server response
                    responseStr = EntityUtils.toString(r_entity);
                    Log.d("responseStr", "" + responseStr);
                } else {
                    responseStr = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (IOException e) {
                responseStr = e.toString();
                e.printStackTrace();
            }
            // The catch does not return, so the connection manager is shut down both after a reply
            // and after an IOException.
            httpClient.getConnectionManager().shutdown();
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            //after executing the code in the thread
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            JSONObject jObject = null;
            try {
                // The exception text stored after an IOException is not JSON either, so it also
                // ends in the complain_error toast.
                jObject = new JSONObject(responseStr);
                JSONObject jData = jObject.getJSONObject("data");
                Log.d("jdata", "" + jData);
                String success = jData.getString("success");

                if (success.equals("1")) {
                    // onBackPressed closes this screen before the confirmation toast is shown; the
                    // order is not fetched again here.
                    onBackPressed();
                    Toast.makeText(OrderStatusActivity.this, getString(R.string.update_msg), Toast.LENGTH_LONG).show();
                } else {
                    // Any success value other than "1" shows the server's own message from the
                    // same data object.
                    String message = jData.getString("message");
                    Toast.makeText(OrderStatusActivity.this, message, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(OrderStatusActivity.this, getString(R.string.complain_error), Toast.LENGTH_LONG).show();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            Log.d("jObject", "" + jObject);
        }

    }
}
