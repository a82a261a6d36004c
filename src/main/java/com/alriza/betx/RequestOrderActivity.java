/*
 * Collects a coaching-order request for one coach and posts it to the server. onCreate finds the
 * views and wires the click and key listeners. It then reads the coach and course ids from the
 * launching intent and the user id from the "user" preferences. Date and time pickers fill two
 * text fields, and the submit text runs submitform, which copies every input into the data_*
 * strings, checks them in a fixed order and starts postData only when none of the required ones is
 * empty. postData sends those strings as a multipart POST off the UI thread, keeps the reply in
 * responseStr, then parses it on the UI thread to show a message or leave the screen.
 */
package com.alriza.betx;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.alriza.utils.AndroidMultiPartEntity;
import com.alriza.utils.CircleTransform;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself so a single onClick handles the date button, the time button
 * and the submit text, each matched by reference.
 */
public class RequestOrderActivity extends AppCompatActivity implements View.OnClickListener {


    private Button  btn_date,btn_time;
    private EditText ed_time,ed_date;
    private ImageButton back_button;
    private TextView txt_coach_introduction,txt_coach_name,txt_request_submt,txt_titleheader,
            txt_personalinformation,txt_coachingrequired;

    private ProgressDialog progressDialog;

    private ImageView coach_image;

    TextInputEditText et_hours,et_location,et_height,et_weight,et_years,et_months,
            et_extranotes;

    /**
     * The data_* strings are written by submitform on the UI thread and read later by
     * postData.doInBackground. ser_id and course_id start empty, but editors overwrites both, with
     * null if the extra or preference is absent.
     */
    private  String ser_id= "",Coach_ID,course_id= "",data_hrs_required,data_date,data_time,
                    data_location,data_height, data_weight,data_years,data_months,
                    data_age,data_note;

    /**
     * Written only by doInBackground and read by onPostExecute. It holds the raw server body, an
     * HTTP status message or an exception text.
     */
    private String responseStr;

    /**
     * Set to the body length once every part is added. The upload progress listener divides by it
     * to get a percentage.
     */
    long totalSize;

 @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

     totalSize=0;

        // Window flags are changed before setContentView inflates the layout.
        ChangeStatsBarColor();
        setContentView(R.layout.activity_request_order);


     // The order matters: intialize fills the view fields that listners and editors dereference,
     // so either of those would throw if run first.
     intialize();

     listners();

     editors();


    }

    private void ChangeStatsBarColor() {

        Window window = getWindow();

        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // finally change the color
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor exists only from Lollipop, hence the check. The two flags above
            // are set on every version.
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));

        }
    }

    private void editors() {

     Intent intent=getIntent();

     // Extra keys are case-sensitive. "Course_id" differs in case from "Coach_ID", so a sender
     // using another spelling yields null here.
     Coach_ID=intent.getStringExtra("Coach_ID");
     course_id=intent.getStringExtra("Course_id");
     String Coach_name=intent.getStringExtra("Coach_name");

     String Coach_Photo=intent.getStringExtra("Coach_Photo");

        Log.e("Check id'wkhqdhdgqdw",Coach_ID+"  "+course_id+" "+ser_id+" "+Coach_name+" "+Coach_Photo);

        SharedPreferences sharedPreferences=getSharedPreferences("user",MODE_PRIVATE);

        // Reads the "uid" stored under the private "user" preferences file. It becomes null when
        // no uid has been saved.
        ser_id=sharedPreferences.getString("uid",null);

        txt_coach_name.setText("Coach "+Coach_name);



        // Builds the image URL from the service base string plus "images/" plus the photo name,
        // with spaces encoded, so "a b.jpg" becomes "a%20b.jpg". CircleTransform crops the image
        // round, and the placeholder shows until loading finishes.
        Picasso.get().load(getString(R.string.service)+"images/"+ Coach_Photo.replace(" ","%20"))
                .transform(new CircleTransform())
                .placeholder(R.drawable.placeholder)

                .into(coach_image);


    }

    private void listners() {

        btn_date.setOnClickListener(this);
        btn_time.setOnClickListener(this);
        txt_request_submt.setOnClickListener(this);
        // The header back button behaves exactly like the system back key.
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });
    }

    private void intialize() {


        txt_coach_introduction=(TextView)findViewById(R.id.txt_coach_introduction);
        txt_coach_name =(TextView)findViewById(R.id.txt_coach_name);
        txt_request_submt=(TextView)findViewById(R.id.txt_request_submit);
        txt_titleheader=(TextView)findViewById(R.id.txt_titleheader);
        txt_personalinformation=(TextView)findViewById(R.id.txt_personalinformation);
        txt_coachingrequired=(TextView)findViewById(R.id.txt_coachingrequired);

        // Shared static typefaces from MainActivity are applied to the headings and texts.
        txt_coach_introduction.setTypeface( MainActivity.tf_roboto_regular );
        txt_coachingrequired.setTypeface( MainActivity.bebue_normal );
        txt_titleheader.setTypeface( MainActivity.bebue_normal );
        txt_personalinformation.setTypeface( MainActivity.bebue_normal );
        txt_request_submt.setTypeface( MainActivity.tf_roboto_regular );


        back_button=(ImageButton)findViewById(R.id.back_button);
        btn_date=(Button)findViewById(R.id.btn_date);
        btn_time=(Button)findViewById(R.id.btn_time);

        et_hours=(TextInputEditText)findViewById(R.id.et_hours);
        et_location=(TextInputEditText)findViewById(R.id.et_location);
        et_height=(TextInputEditText)findViewById(R.id.et_height);
        et_weight=(TextInputEditText)findViewById(R.id.et_weight);
        et_years=(TextInputEditText)findViewById(R.id.et_years);
        et_months=(TextInputEditText)findViewById(R.id.et_months);
        et_extranotes=(TextInputEditText)findViewById(R.id.et_extranotes);

        ed_time=(EditText)findViewById(R.id.ed_time);
        ed_date=(EditText)findViewById(R.id.ed_date);


        coach_image=(ImageView)findViewById(R.id.coach_image);

        // Acts only on ACTION_DOWN, so one Enter press opens one picker rather than a second one
        // on key-up. It forwards to onClick as if the button were tapped.
        btn_date.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() != KeyEvent.ACTION_DOWN)
                    return false;
                if(keyCode == KeyEvent.KEYCODE_ENTER)
                {
                    RequestOrderActivity.this.onClick(btn_date);
                    return true;
                }
                return false;
            }
        });

        btn_time.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() != KeyEvent.ACTION_DOWN)
                    return false;
                if(keyCode == KeyEvent.KEYCODE_ENTER)
                {
                    RequestOrderActivity.this.onClick(btn_time);
                    return true;
                }
                return false;
            }
        });

        // An empty action label with the Enter id is set, and pressing Enter moves focus on to the
        // height field instead of leaving the input.
        et_location.setImeActionLabel("",KeyEvent.KEYCODE_ENTER);
        et_location.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() != KeyEvent.ACTION_DOWN)
                    return false;
                if(keyCode == KeyEvent.KEYCODE_ENTER)
                {
                    et_height.requestFocus();
                    return true;
                }
                return false;
            }
        });

        // The same Enter handling as the location field, moving from years to months.
        et_years.setImeActionLabel("",KeyEvent.KEYCODE_ENTER);
        et_years.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() != KeyEvent.ACTION_DOWN)
                    return false;
                if(keyCode == KeyEvent.KEYCODE_ENTER)
                {
                    et_months.requestFocus();
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    public void onClick(View v) {

        // Separate ifs rather than else-if, which is harmless because a view can equal at most one
        // of these fields.
        if(v==btn_date)
        {

            Log.d("Check","date");

            final Calendar c = Calendar.getInstance();
            int mYear = c.get(Calendar.YEAR);
            int mMonth = c.get(Calendar.MONTH);
            int mDay = c.get(Calendar.DAY_OF_MONTH);


            DatePickerDialog dp = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    // DatePicker months are zero-based, hence +1. Day 5 with month index 2 and
                    // year Y is written "5-3-Y", with no zero padding.
                    ed_date.setText(dayOfMonth  + "-" + (month + 1) + "-" + year);
                }
            },  mYear, mMonth, mDay);

            dp.show();
            final DatePicker datePicker = dp.getDatePicker();
            // The minimum is set after show, one second before now, so today stays selectable
            // while earlier days are disabled.
            datePicker.setMinDate(System.currentTimeMillis() - 1000);
        }

        if(v==btn_time)
        {
            Log.d("Check","time");
            Calendar mcurrentTime = Calendar.getInstance();
            int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
            int minute = mcurrentTime.get(Calendar.MINUTE);
            // The last argument false asks for a 12-hour picker.
            TimePickerDialog mTimePicker = new TimePickerDialog(RequestOrderActivity.this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                    Calendar datetime = Calendar.getInstance();
                    datetime.set(Calendar.HOUR_OF_DAY, selectedHour);
                    datetime.set(Calendar.MINUTE, selectedMinute);

                    // Rebuilds a 12-hour string. Hour 0 gives HOUR 0, shown as "12", so 00:05
                    // becomes "12:5 AM". 13:30 gives HOUR 1, shown as "1:30 PM". Minutes are not
                    // zero-padded.
                    String ampm = datetime.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM";
                    String strHrsToShow =
                            (datetime.get(Calendar.HOUR) == 0) ? "12" : datetime.get(Calendar.HOUR) + "";

                    ed_time.setText(strHrsToShow+":"+datetime.get(Calendar.MINUTE)+" "+ampm);


                }
            }, hour, minute, false);
            mTimePicker.show();

        }

        if(v==txt_request_submt)
        {
         submitform();
        }


    }

    private void submitform() {


     // Age is sent as "years.months", so 7 years and 11 months gives "7.11". It is not a decimal
     // fraction of a year.
     data_age=et_years.getText().toString()+"."+et_months.getText().toString();

     data_years=et_years.getText().toString();
     data_months=et_months.getText().toString();
     data_date=ed_date.getText().toString();

     data_height=et_height.getText().toString();
     data_weight=et_weight.getText().toString();
     data_location=et_location.getText().toString();
     data_time=ed_time.getText().toString();
     data_hrs_required=et_hours.getText().toString();
     data_note=et_extranotes.getText().toString();

     // Fields are checked in this order and only the first empty one is reported. Extra notes are
     // never checked, so they may be blank.
     if(data_hrs_required.length()==0)
     {
       showToastWithMessage(getString(R.string.hours_required));
     }
     else if(data_date.length()==0)
     {
         showToastWithMessage(getString(R.string.date));
     }
     else if(data_time.length()==0)
     {
         showToastWithMessage(getString(R.string.time));
     }
     else if(data_location.length()==0)
     {
         showToastWithMessage(getString(R.string.Location));
     }
     else if(data_height.length()==0)
     {
         showToastWithMessage(getString(R.string.height_cms));
     }
     else if(data_weight.length()==0)
     {
         showToastWithMessage(getString(R.string.weight_kgs));
     }
     else if(data_years.length()==0)
     {
         showToastWithMessage(getString(R.string.years));
     }
     else if(data_months.length()==0)
     {
         showToastWithMessage(getString(R.string.months));
     }

     else {

         // A new task is created on each submit because an AsyncTask instance can run only once.
         new postData().execute();

     }


    }

    private  void showToastWithMessage(String msg)
    {
        // Every validation message gets the requestorder_error string appended after a space.
        Toast.makeText(this,msg+" "+ getString(R.string.requestorder_error), Toast.LENGTH_SHORT).show();
    }

    /**
     * The Integer result is always null. The reply travels through responseStr instead.
     */
    private class postData extends AsyncTask<String, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A non-cancelable dialog blocks further taps on submit until onPostExecute dismisses
            // it.
            progressDialog = new ProgressDialog(RequestOrderActivity.this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();

        }
        @Override
        protected Integer doInBackground(String... params) {

            HttpClient httpclient = new DefaultHttpClient();

            HttpPost httppost = new HttpPost(getString(R.string.service) +"api/request_order.php");

            try {
             AndroidMultiPartEntity entity = new AndroidMultiPartEntity(new AndroidMultiPartEntity.ProgressListener() {

                    @Override
                    public void transferred(long num) {
                        // Converts bytes written into a percentage of totalSize. No
                        // onProgressUpdate override exists here, so these values are not shown.
                        publishProgress((int) ((num / (float) totalSize) * 100));
                    }
                });

                Log.d("DATA", " "+ser_id+" "+Coach_ID+" "+course_id+" "+data_age+" "+data_weight+" "+data_height+" "+data_hrs_required+" "+data_date+" "+data_time+" "+data_location+" "+data_note);


                // Form field names expected by request_order.php. Only location and notes give
                // UTF-8 explicitly, while the other parts use StringBody's default charset.
                entity.addPart("ser_id",  new StringBody(ser_id));
                entity.addPart("trainer_id",  new StringBody(Coach_ID));
                entity.addPart("course_id",  new StringBody(course_id));
                entity.addPart("age",  new StringBody(data_age));
                entity.addPart("weight",  new StringBody(data_weight));
                entity.addPart("height",  new StringBody(data_height));
                entity.addPart("hours",  new StringBody(data_hrs_required));
                entity.addPart("date",  new StringBody(data_date));
                entity.addPart("time",  new StringBody(data_time));
                entity.addPart("location",  new StringBody(data_location, Charset.forName("UTF-8")));
                entity.addPart("notes",  new StringBody(data_note, Charset.forName("UTF-8")));



                // Read only after the last addPart, so the length covers the whole body used by
                // the progress listener.
                totalSize = entity.getContentLength();
                httppost.setEntity(entity);

                // Making server call
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                // Only status 200 keeps the body. Every other status replaces it with a message.
                if (statusCode == 200) {
                    // Server response
                    responseStr = EntityUtils.toString(r_entity);
                    Log.d("responseStr","" + responseStr);

                } else {
                    // A non-200 reply leaves a plain message in responseStr. That message is not
                    // JSON, so onPostExecute ends in the JSONException branch and shows the
                    // complain_error toast.
                    responseStr = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (IOException e) {
                responseStr = e.toString();
            }
                // On IOException, responseStr holds the exception text, which is not JSON either.
                httpclient.getConnectionManager().shutdown();
                // The return value is unused, and onPostExecute reads responseStr instead.
                return null;
        }

        @Override
        protected void onPostExecute(Integer result) {

            // Dismissed before parsing, so the dialog closes whatever the reply holds.
            if(progressDialog.isShowing()){progressDialog.dismiss();}
            JSONObject jObject=null;
            JSONObject jdata =null;
            try {

                // Expects a JSON object whose "data" object has a "success" string and, when that
                // is not "1", a "message".
                jObject = new JSONObject(responseStr);
                jdata = jObject.getJSONObject("data");
                Log.d("jdata",""+jdata);

               String msg;

                // Success is compared as the string "1". On success the screen is closed through
                // onBackPressed and the fixed order message is toasted. Otherwise the server's own
                // message is shown.
                if(jdata.getString("success").equals("1"))
                {
                    onBackPressed();
                    msg = getString(R.string.order_msg);
                }
                else {
                    msg = jdata.getString("message");
                }
                Toast.makeText(RequestOrderActivity.this, msg, Toast.LENGTH_LONG).show();

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(RequestOrderActivity.this, getString(R.string.complain_error), Toast.LENGTH_LONG).show();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            // Logs the parsed reply, or null when parsing failed before the assignment.
            Log.d("jObject",""+jObject);

        }
    }


}
