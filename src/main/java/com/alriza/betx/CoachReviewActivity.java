/*
 * Shows the reviews of one coach, fetched from a web service, and lets a logged-in user post a
 * star rating with a comment. onCreate checks connectivity, then wires the views, reads the coach
 * and user ids from the intent and the stored uid from shared preferences, and starts
 * getreviewdetail. That task downloads the JSON, fills arrayReview, binds it to LazyAdapter and
 * installs a click handler that overlays one review's details. The floating button inflates a
 * rating form into rl_infodialog, and its submit button runs getratedetail. That task posts a
 * multipart form and, on success, shows an alert whose OK starts getreviewdetail again. The button
 * and list are disabled while an overlay is up, and the cancel, OK and post-result paths turn them
 * back on.
 */
package com.alriza.betx;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alriza.getset.reviewGetset;
import com.alriza.utils.AndroidMultiPartEntity;
import com.alriza.utils.ConnectionDetector;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are shared between the UI thread and the tasks: the submit handler writes usercomment and
 * userrate, postRating reads them on a background thread, and postRating writes responseStr, which
 * onPostExecute then parses.
 */
public class CoachReviewActivity extends Activity {


    TextView head_text;
    RelativeLayout rl_infodialog, rl_back;
    LayoutInflater inflater = null;
    private View dialogLayout;
    /**
     * coach_id picks whose reviews are fetched and rated; Trainer_id comes from the intent extra
     * "uid" and is what postRating sends as user_id.
     */
    private String coach_id, Trainer_id;
    String responseStr;
    private Vector<String> bgName;
    private ListView list_review;
    private RelativeLayout img_btnback;
    private ProgressDialog progressDialog;
    private ArrayList<reviewGetset> arrayReview;
    private FloatingActionButton fab;
    private String uid;
    /**
     * Holds the multipart body length, measured in postRating just before the request is sent.
     */
    long totalSize = 0;
    private RatingBar add_ratingbar;
    private EditText edt_comment;
    /**
     * usercomment keeps the comment with spaces turned into %20; userrate is the RatingBar value
     * as text, e.g. "3.5".
     */
    private String usercomment, userrate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);
        ChangeStatsBarColor();
        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        Boolean isInternetPresent = cd.isConnectingToInternet();
        // The header is set up even when offline, so the screen still shows its title.
        intializeHeader();

        // When offline, initialize is never called, so the add button gets no click listener and
        // the list stays empty until the activity is recreated.
        if (isInternetPresent) {
            initialize();
            getIntentValues();
            GetSharedPrefranceValues();
            // Must come after getIntentValues, because the fetch URL is built from coach_id.
            new getreviewdetail().execute();
        } else {
            ShowInternetDialog();
        }

    }


    private void getIntentValues() {

        Intent i = getIntent();
        coach_id = i.getStringExtra("Coach_ID");
        Trainer_id = i.getStringExtra("uid");
    }

    private void intializeHeader() {
        TextView headinfo = (TextView) findViewById(R.id.txt_title);
        headinfo.setText(getString(R.string.ratings));
        headinfo.setTypeface(MainActivity.bebue_normal);

    }

    private void GetSharedPrefranceValues() {

        // uid stays null when nothing was stored; initialisedialog uses that to choose between the
        // rating form and a login prompt.
        SharedPreferences prefs = getSharedPreferences("user", MODE_PRIVATE);
        uid = prefs.getString("uid", null);


    }

    private void ShowInternetDialog() {
        Toast network = Toast.makeText(this, getString(R.string.internet), Toast.LENGTH_SHORT);
        network.show();
    }

    private void initialize() {

        RelativeLayout rl_home = (RelativeLayout) findViewById(R.id.rl_home);
        bgName = new Vector<>();
        arrayReview = new ArrayList<>();
        list_review = (ListView) findViewById(R.id.list_review);
        img_btnback = (RelativeLayout) findViewById(R.id.img_btnback);
        img_btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });
        fab = (FloatingActionButton) findViewById(R.id.btn_add);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initialisedialog();


            }
        });
    }

    private void initialisedialog() {

        // Only a user with a stored uid gets the form; everyone else gets the styled login toast
        // in the else branch.
        if (uid != null) {

            Log.d("user3", uid);


            if (rl_back == null) {

                // Disabling the button and the list keeps a second overlay from being stacked on
                // this one; cancel or the post result turns them back on.
                fab.setEnabled(false);

                list_review.setEnabled(false);

                rl_infodialog = (RelativeLayout) findViewById(R.id.rl_infodialog);


                // Passing rl_infodialog with attachToRoot false gives the form its parent's layout
                // params, and the addView below attaches it so cancel can later remove exactly
                // this view.
                dialogLayout = getLayoutInflater().inflate(
                        R.layout.dialog_giverate, rl_infodialog, false);
                rl_infodialog.addView(dialogLayout);
                rl_infodialog.setAlpha(1);
                TextView dialogHeader = (TextView) dialogLayout.findViewById(R.id.txt_header);
                dialogHeader.setTypeface(MainActivity.bebue_normal);
                edt_comment = (EditText) dialogLayout.findViewById(R.id.txt_aboutcoach);
                edt_comment.setTypeface(MainActivity.tf_head);
                add_ratingbar = (RatingBar) dialogLayout.findViewById(R.id.add_ratingbar);

                Button btn_submit = (Button) dialogLayout.findViewById(R.id.btn_submit);
                btn_submit.setTypeface(MainActivity.bebue_normal);
                btn_submit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Hiding keyboard
                        try {

                            // getCurrentFocus can return null, which makes this throw; the
                            // exception is swallowed so that the submission still goes ahead.
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(CoachReviewActivity.this.getCurrentFocus().getWindowToken(), 0);
                        } catch (Exception e) {
                        }

                        try {

                            // Spaces are sent as %20, e.g. "Great coach" becomes "Great%20coach";
                            // LazyAdapter and the detail overlay turn %20 back into spaces for
                            // display.
                            usercomment = edt_comment.getText().toString().replace(" ", "%20");
                            // getRating returns a float, so an untouched bar gives "0.0", which
                            // the check below rejects, while 3.5 stars gives "3.5".
                            userrate = String.valueOf(add_ratingbar.getRating());

                            if (usercomment.equals(null)) {

                                usercomment = "";

                            }

                        } catch (NullPointerException e) {

                        }
                        Log.d("comment", "" + usercomment);
                        Log.d("rate", "" + userrate);


                        // Tests the raw text, not usercomment, so a comment made only of spaces
                        // passes this check.
                        if (edt_comment.getText().toString().equals("")) {

                            Toast comment = Toast.makeText(CoachReviewActivity.this, getString(R.string.cooment), Toast.LENGTH_SHORT);
                            comment.show();
                        } else if (userrate.equals("0.0")) {
                            Toast rate = Toast.makeText(CoachReviewActivity.this, getString(R.string.rat), Toast.LENGTH_SHORT);
                            rate.show();

                        } else {


                            // The background post reads usercomment, userrate, coach_id and
                            // Trainer_id from the fields set above.
                            new getratedetail().execute();


                        }

                    }
                });

                Button btn_cancel = (Button) dialogLayout.findViewById(R.id.btn_cancel);
                btn_cancel.setTypeface(MainActivity.bebue_normal);
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        list_review.setEnabled(true);
                        fab.setEnabled(true);
                        // Detaches the form that was inflated above, after turning the list and
                        // the button back on.
                        rl_infodialog.removeView(dialogLayout);
                    }
                });

            }
        } else {

            Toast login = Toast.makeText(this, getString(R.string.login_r), Toast.LENGTH_LONG);
            // Restyles the toast by reaching into its default view, which it treats as a
            // LinearLayout whose first child is the message TextView.
            LinearLayout group = (LinearLayout) login.getView();
            TextView messageTextView = (TextView) group.getChildAt(0);
            messageTextView.setTypeface(MainActivity.tf_head);
            messageTextView.setTextSize(15);
            login.show();

        }


    }

    private void ChangeStatsBarColor() {
        // Both window flags are changed on every version, but the color itself is set only from
        // Lollipop on, where setStatusBarColor exists.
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
     * Binds each reviewGetset to a cell_review row showing an initial, the decoded name, the
     * comment and the rating; getItem returns the position, not the review object.
     */
    public class LazyAdapter extends BaseAdapter {
        String s;
        private final Activity activity;
        private final ArrayList<reviewGetset> data;
        private LayoutInflater inflater = null;

        public LazyAdapter(Activity a, ArrayList<reviewGetset> data1) {
            activity = a;
            data = data1;
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {

            return data.size();
        }

        @Override
        public Object getItem(int position) {

            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            // A recycled row is reused as-is and only rebound, so a field left unset below keeps
            // the previous review's value.
            if (convertView == null)
                vi = inflater.inflate(R.layout.cell_review, null);

            TextView first_letter = (TextView) vi.findViewById(R.id.txt_first);
            TextView name = (TextView) vi.findViewById(R.id.text_name);
            TextView comments = (TextView) vi.findViewById(R.id.txt_review);
            first_letter.setTypeface(MainActivity.tf_roboto_regular);
            name.setTypeface(MainActivity.bebue_normal);
            comments.setTypeface(MainActivity.tf_roboto_regular);


            try {
                // The initial comes from the raw name before %20 decoding. The field s is assigned
                // here, and the next line declares a local s that shadows it.
                s = data.get(position).getUser_name().substring(0, 1).toUpperCase();
                first_letter.setText("" + s);
                String s = data.get(position).getUser_name().replace("%20", " ");

                // Capitalises the first character only, e.g. "john%20doe" becomes "john doe" and
                // then "John doe".
                name.setText(s.substring(0, 1).toUpperCase() + s.substring(1));
                comments.setText(data.get(position).getComments().replace("%20", " "));

                RatingBar ratingBar= (RatingBar) vi.findViewById(R.id.ratingbar);
                // The rating arrives as text, e.g. "4.0" becomes 4.0f for the bar.
                float f=Float.parseFloat(data.get(position).getRating());
                ratingBar.setRating(f);
            }
            catch (StringIndexOutOfBoundsException e){

            } catch (NumberFormatException e) {

            }  catch (NullPointerException e) {
                e.printStackTrace();
            }



            return vi;
        }

    }

    /**
     * Fetches view_rating for coach_id with a plain GET, collects the body in doInBackground, and
     * parses and binds it on the UI thread in onPostExecute.
     */
    public class getreviewdetail extends AsyncTask<Void, Void, Void> {
        /**
         * Starts empty, so after a failed download it is still "", which makes the JSONObject
         * constructor throw and show the parsing-error toast.
         */
        String ReviewResponse = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(CoachReviewActivity.this);
            progressDialog.setMessage(getString(R.string.loading));
            // The dialog can be cancelled; onPostExecute only parses and rebinds while it is still
            // showing, so cancelling throws the result away and leaves the list as it was.
            progressDialog.setCancelable(true);
            progressDialog.show();

        }

        @Override
        protected Void doInBackground(Void... arg0) {


            try {
                // coach_id is appended without URL encoding.
                URL url = new URL(getString(R.string.service) + "api/view_rating.php?coach_id=" + coach_id);
                Log.d("NEW_URL", "" + url);
                URLConnection connection = url.openConnection();
                connection.connect();
                InputStream input = connection.getInputStream();
                Log.d("input", "" + input);
                BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                String line = reader.readLine();
                while (line != null) {
                    // Lines are joined without their line breaks, which is harmless for a JSON
                    // body.
                    ReviewResponse += line;
                    line = reader.readLine();

                }
                reader.close();
                Log.d("NEW_URL", "" + ReviewResponse);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException npe) {
            }
            return null;


        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                if (ReviewResponse != null) {


                    try {

                        JSONObject reply = new JSONObject(ReviewResponse);
                        JSONObject data = reply.getJSONObject("data");
                        // Expects
                        // {"data":{"success":"1","view_rating":[{"id","user_id","rating","user_name","comments"}]}}.
                        // Any other success value, or no view_rating, leaves arrayReview as it was
                        // before the fetch.
                        if (data.getString("success").equals("1")) {

                            if (data.has("view_rating")) {
                                JSONArray reviewArray = data.getJSONArray("view_rating");
                                // A new list is built, so the adapter set by an earlier fetch
                                // keeps its old list until setAdapter below swaps it.
                                arrayReview = new ArrayList<>();
                                arrayReview.clear();
                                for (int i = 0; i < reviewArray.length(); i++) {


                                    // getString throws on a missing key, which ends the loop and
                                    // jumps to the catch; reviews added before the bad entry stay
                                    // in the list.
                                    JSONObject reviewObject = reviewArray.getJSONObject(i);
                                    reviewGetset review = new reviewGetset();

                                    review.setId(reviewObject.getString("id"));
                                    review.setUser_id(reviewObject.getString("user_id"));
                                    review.setRating(reviewObject.getString("rating"));
                                    review.setUser_name(reviewObject.getString("user_name"));
                                    review.setComments(reviewObject.getString("comments"));
                                    arrayReview.add(review);

                                }


                            }
                        }
                    } catch (JSONException e) {
                        Toast.makeText(getApplicationContext(), "Json parsing error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {

                    Toast.makeText(getApplicationContext(), "Please Check Your Internet!", Toast.LENGTH_LONG).show();
                }
                // The adapter and click listener are installed again after every fetch, including
                // the one that follows a successful rating.
                list_review = (ListView) findViewById(R.id.list_review);
                list_review.setBackgroundColor(getResources().getColor(R.color.transperent));
                list_review.setDivider(getResources().getDrawable((R.drawable.transperent_color)));
                list_review.setDividerHeight(5);
                LazyAdapter adapter = new LazyAdapter(CoachReviewActivity.this, arrayReview);
                list_review.setAdapter(adapter);
                list_review.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                        // Only the list is disabled for the detail overlay; the OK button below
                        // turns it back on.
                        list_review.setEnabled(false);


                        if (rl_back == null) {


                            rl_infodialog = (RelativeLayout) findViewById(R.id.rl_infodialog);


                            dialogLayout = getLayoutInflater().inflate(
                                    R.layout.dialog_showreview, rl_infodialog, false);
                            rl_infodialog.addView(dialogLayout);
                            rl_infodialog.setAlpha(1);
                            TextView txt_nameuser = (TextView) dialogLayout.findViewById(R.id.txt_nameuser);
                            TextView txt_comment_desc = (TextView) dialogLayout.findViewById(R.id.txt_comment_desc);
                            txt_nameuser.setTypeface(MainActivity.bebue_normal);
                            txt_comment_desc.setTypeface(MainActivity.tf_roboto_regular);
                            // Decodes the name the same way as LazyAdapter does, e.g. "anna%20lee"
                            // becomes "Anna lee".
                            String s = arrayReview.get(position).getUser_name().replace("%20", " ");

                            txt_nameuser.setText(s.substring(0, 1).toUpperCase() + s.substring(1));

                            try{
                                RatingBar rate= (RatingBar) dialogLayout.findViewById(R.id.rate1234);
                                // A non-numeric rating is ignored here, leaving the bar at its
                                // layout default.
                                float f=Float.parseFloat(arrayReview.get(position).getRating());
                                rate.setRating(f);
                            }

                            catch (NumberFormatException nfe){

                            }

                            txt_comment_desc.setText("" + arrayReview.get(position).getComments().replace("%20", " "));
                            Button btn_ok = (Button) dialogLayout.findViewById(R.id.btn_ok);
                            btn_ok.setTypeface(MainActivity.bebue_normal);
                            btn_ok.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    list_review.setEnabled(true);
                                    // Removes the review overlay inflated for this click.
                                    rl_infodialog.removeView(dialogLayout);
                                }
                            });
                        }


                    }
                });


            }
        }

    }

    /**
     * Sends the rating form in the background and reacts to the server's reply on the UI thread.
     */
    public class getratedetail extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... arg0) {


            // The return value is ignored; the reply reaches onPostExecute through the responseStr
            // field.
            postRating();
            return null;


        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // On a non-200 status or an IOException, responseStr holds plain error text rather
                // than JSON, so parsing fails and the complain_error toast is shown.
                JSONObject json = new JSONObject(responseStr);
                JSONObject data = json.getJSONObject("data");
                // On success the alert can't be dismissed by back or outside touch; only its OK
                // button clears it, turns the controls back on and fetches the list again.
                if (data.getString("success").equals("1")) {


                    final AlertDialog.Builder alert = new AlertDialog.Builder(CoachReviewActivity.this);
                    alert.setMessage(getString(R.string.user_rating_is_added_successfully)).setTitle(getString(R.string.thanks));
                    alert.setCancelable(false);
                    alert.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            list_review.setEnabled(true);
                            fab.setEnabled(true);
                            new getreviewdetail().execute();

                        }
                    });

                    AlertDialog alertDialog = alert.create();
                    alertDialog.show();


                } else {
                    list_review.setEnabled(true);
                    fab.setEnabled(true);
                    // On a server-side refusal, the server's own "message" text is shown after the
                    // controls are turned back on.
                    Toast.makeText(CoachReviewActivity.this, data.getString("message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                list_review.setEnabled(true);
                fab.setEnabled(true);
                Toast.makeText(CoachReviewActivity.this, getString(R.string.complain_error), Toast.LENGTH_LONG).show();
            }

            // Runs whichever branch above was taken: the view with id rl_back is looked up and
            // detached from its parent.
            View rateDialog = findViewById(R.id.rl_back);
            ViewGroup parent1 = (ViewGroup) rateDialog.getParent();
            parent1.removeView(rateDialog);


        }


        /**
         * Builds a multipart POST to add_rating.php with four string parts and stores the reply
         * text in responseStr.
         */
        private String postRating() {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(getString(R.string.service) + "api/add_rating.php");
            String responseString = null;
            try {

                Log.d("RATING", "" + Trainer_id + " " + coach_id + " " + userrate + " " + usercomment);

                // The progress callback does nothing; the entity is used only as a multipart body.
                AndroidMultiPartEntity entity1 = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {

                            @Override
                            public void transferred(long num) {

                            }
                        });


                // user_id is the intent's "uid" extra, not the uid read from shared preferences.
                entity1.addPart("user_id", new StringBody(Trainer_id));
                entity1.addPart("coach_id",
                        new StringBody(coach_id));

                entity1.addPart("rating",
                        new StringBody(userrate));
                // Only the comment part names UTF-8 explicitly; the other parts use StringBody's
                // default charset.
                entity1.addPart("comments",
                        new StringBody(usercomment, Charset.forName("UTF-8")));


                totalSize = entity1.getContentLength();

                // Making server call
                httppost.setEntity(entity1);
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                // Only a 200 reply keeps the body; any other status stores a message that includes
                // the code, e.g. "Error occurred! Http Status Code: 500".
                if (statusCode == 200) {
                    // Server response
                    responseStr = EntityUtils.toString(r_entity);

                } else {
                    responseStr = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (IOException e) {
                responseStr = e.toString();
            }
            // Shuts down the client's connections after both the success path and the IOException
            // path.
            httpclient.getConnectionManager().shutdown();

            // doInBackground discards this return value, so callers rely on responseStr instead.
            return responseString;

        }
    }
}
