/*
 * Fetches the recommended coaches from the service and shows each one's name and photo in a list.
 * Tapping a row opens the details screen for that coach. onCreate binds the list and its tap
 * listener, then runs getCoachList. That task fills the shared coaches list on a worker thread and
 * then sets an adapter that reads the same list. Any failure leaves the list empty and shows one
 * generic no-data toast.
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
import android.widget.TextView;
import android.widget.Toast;

import com.alriza.getset.SliderGetSet;
import com.alriza.utils.HttpHandler;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All recommended coaches as a list; a tap opens that coach's details.
 */
public class CoachList extends AppCompatActivity {
    /**
     * Filled only by the background task and read by the adapter and the tap listener, always by
     * the same positions.
     */
    private final ArrayList<SliderGetSet> coaches = new ArrayList<>();
    /**
     * Has no adapter until the task ends, so no tap can reach the coaches list before it is
     * filled.
     */
    private ListView list_coach;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coach_list);
        ChangeStatsBarColor();
        TextView txt_title = (TextView) findViewById(R.id.txt_title);
        txt_title.setText(R.string.coaches);
        txt_title.setTypeface(MainActivity.bebue);
        findViewById(R.id.img_btnback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        list_coach = (ListView) findViewById(R.id.list_coach);
        list_coach.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CoachList.this, CoachDetailsActivity.class);
                // The row position indexes coaches directly, and the id is passed under
                // "Coach_ID", the key CoachDetailsActivity reads.
                intent.putExtra("Coach_ID", coaches.get(position).getCoach_id());
                startActivity(intent);
            }
        });
        // Started last, after list_coach and its listener exist, since onPostExecute sets the
        // adapter on it.
        new getCoachList().execute();
    }

    /**
     * Clears the translucent status flag and lets the window draw system bar backgrounds. On
     * Lollipop and later it also colors the bar with colorPrimary.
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
     * Blocks the screen with a dialog, loads the coaches in the background, then binds them.
     */
    private class getCoachList extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the screen stays blocked until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(CoachList.this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The request carries no parameters. The same list comes back for every user.
            String jsonStr = new HttpHandler().makeServiceCall(getString(R.string.service) + "api/recommended.php");
            if (jsonStr != null) {
                try {
                    JSONObject data = new JSONObject(jsonStr).getJSONObject("data");
                    // Only success "1" adds coaches. Any other value adds nothing and keeps no
                    // message, unlike the other screens.
                    if (data.getString("success").equals("1")) {
                        // Coaches are read from the array under "category", one entry per array
                        // element, in server order.
                        JSONArray jsonArray = data.getJSONArray("category");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject cJsonObject = jsonArray.getJSONObject(i);
                            SliderGetSet coach = new SliderGetSet();
                            coach.setCoach_id(cJsonObject.getString("coach_id"));
                            coach.setCoach_name(cJsonObject.getString("coach_name"));
                            coach.setPhoto(cJsonObject.getString("photo"));
                            coaches.add(coach);
                        }
                    }
                } catch (JSONException e) {
                    // A parse error stops the loop. Coaches already added are still shown.
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            // Every failure case, including a null response, ends here with the same no-data text
            // because coaches is empty.
            if (coaches.isEmpty()) {
                Toast.makeText(CoachList.this, R.string.errorNoData, Toast.LENGTH_SHORT).show();
            }
            list_coach.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return coaches.size();
                }

                @Override
                public Object getItem(int position) {
                    return coaches.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Reuses a recycled row when one is offered. The name and the photo are both
                    // reset for each position.
                    View row = convertView != null ? convertView
                            : getLayoutInflater().inflate(R.layout.slidingimages_layout, parent, false);
                    TextView name = (TextView) row.findViewById(R.id.txt_view);
                    name.setText(coaches.get(position).getCoach_name());
                    ImageView photo = (ImageView) row.findViewById(R.id.SliderImage);
                    // Photos load from "images/" with spaces encoded as %20, and the placeholder
                    // is shown on error.
                    Picasso.get().load(getString(R.string.service) + "images/" + coaches.get(position).getPhoto().replace(" ", "%20"))
                            .placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(photo);
                    return row;
                }
            });
        }
    }
}
