/*
 * Loads one coach, identified by the Coach_ID extra, and fills the details screen. The reviews
 * button passes the same id and the stored user id on to the reviews screen. onCreate reads the
 * id, binds the views in initialize, and then runs getCoachDetails. That task fetches and parses
 * the coach on a worker thread and writes it to the bound views on the UI thread. Any failure
 * leaves the views as laid out and shows a toast.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alriza.utils.HttpHandler;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the coach named by the "Coach_ID" extra, and leads to that coach's reviews.
 */
public class CoachDetailsActivity extends AppCompatActivity {
    /**
     * Read once in onCreate. Used both in the details request and in the extra sent to the reviews
     * screen.
     */
    private String coach_id;
    private TextView txt_coach_name, txt_gender, txt_experience, txt_rating;
    private ImageView img_coach;
    private RatingBar rate_coach;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coach_details);
        ChangeStatsBarColor();
        coach_id = getIntent().getStringExtra("Coach_ID");
        initialize();
        new getCoachDetails().execute();
    }

    /**
     * Must run before the task starts, because onPostExecute writes into the view fields bound
     * here.
     */
    private void initialize() {
        TextView txt_title = (TextView) findViewById(R.id.txt_title);
        txt_title.setText(R.string.coach_details);
        txt_title.setTypeface(MainActivity.bebue);
        txt_coach_name = (TextView) findViewById(R.id.txt_coach_name);
        txt_coach_name.setTypeface(MainActivity.bebue_normal);
        txt_gender = (TextView) findViewById(R.id.txt_gender);
        txt_experience = (TextView) findViewById(R.id.txt_experience);
        txt_rating = (TextView) findViewById(R.id.txt_rating);
        img_coach = (ImageView) findViewById(R.id.img_coach);
        rate_coach = (RatingBar) findViewById(R.id.rate_coach);
        findViewById(R.id.img_btnback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        Button btn_reviews = (Button) findViewById(R.id.btn_reviews);
        btn_reviews.setTypeface(MainActivity.bebue_normal);
        btn_reviews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CoachDetailsActivity.this, CoachReviewActivity.class);
                intent.putExtra("Coach_ID", coach_id);
                // The user id comes from the "user" preferences written at login. If no id is
                // stored there, null is passed as the extra.
                intent.putExtra("uid", getSharedPreferences("user", MODE_PRIVATE).getString("uid", null));
                startActivity(intent);
            }
        });
    }

    private void ChangeStatsBarColor() {
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }

    /**
     * coach stays null unless the service reports success "1". message carries the toast text for
     * every other outcome.
     */
    private class getCoachDetails extends AsyncTask<Void, Void, Void> {
        JSONObject coach;
        String message;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(CoachDetailsActivity.this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // coach_id is appended to the query as is.
            String jsonStr = new HttpHandler().makeServiceCall(getString(R.string.service) + "api/coach_details.php?coach_id=" + coach_id);
            // Defaults to the network-error text, which stays for a null response or unparseable
            // JSON.
            message = getString(R.string.internet);
            if (jsonStr != null) {
                try {
                    JSONObject data = new JSONObject(jsonStr).getJSONObject("data");
                    if (data.getString("success").equals("1")) {
                        coach = data.getJSONObject("coach");
                    } else {
                        // On failure this endpoint puts its text under "message".
                        message = data.getString("message");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            // A null coach covers three cases: no response, a parse error, or a success value
            // other than "1". All three end with the toast and leave the views untouched.
            if (coach == null) {
                Toast.makeText(CoachDetailsActivity.this, message, Toast.LENGTH_LONG).show();
                return;
            }
            // optString returns an empty string for a missing key, so absent fields show blank
            // text instead of failing.
            txt_coach_name.setText(coach.optString("name"));
            txt_gender.setText(getString(R.string.gender) + ": " + coach.optString("gender"));
            // Built as the label, a colon, the value and the unit; an experience of "5" shows "5"
            // between the experience label and the years label.
            txt_experience.setText(getString(R.string.experience) + ": " + coach.optString("experience") + " " + getString(R.string.years_experience));
            txt_rating.setText(coach.optString("rating") + " " + getString(R.string.ratings_so_far));
            try {
                // A missing rating yields "", which Float.parseFloat rejects. The catch below
                // absorbs that, as it does any other non-numeric value.
                rate_coach.setRating(Float.parseFloat(coach.optString("rating")));
            } catch (NumberFormatException ex) {
                // a non-numeric rating leaves the bar empty
            }
            // Coach photos come from "images/" under the service base, with spaces encoded as %20.
            Picasso.get().load(getString(R.string.service) + "images/" + coach.optString("photo").replace(" ", "%20"))
                    .placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(img_coach);
        }
    }
}
