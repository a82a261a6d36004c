/*
 * Sends a forgotten-password request for an entered email address and shows the server's reply.
 * onCreate sets the status bar colour and binds the views. The send button starts the getdata
 * task, but only when the email field is not empty. That task shows a blocking progress dialog and
 * calls the forgotpassword endpoint with the encoded address as a GET query. It stores the reply's
 * success and message in activity fields, which onPostExecute shows as a toast, moving to
 * LoginActivity when success is "1".
 */
package com.alriza.betx;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends AppCompatActivity {
    public TextInputEditText edt_mail;
    private Button btn_sendmail;
    /**
     * mail is written on the UI thread before getdata starts and read in doInBackground; success
     * and message are written in doInBackground and read in onPostExecute, which AsyncTask runs
     * after it.
     */
    private String mail, success, message;
    private ProgressDialog pd;
    private Typeface tf_join;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        ChangeStatsBarColor();
        initializations();
    }

    //==================INITIALIZING VARIABLES========================//
    private void initializations() {
        // The image button starts LoginActivity with a plain Intent and does not call finish(), so
        // this activity is not closed by the tap.
        ImageButton btn_forged = (ImageButton) findViewById(R.id.rl_btn_image);
        btn_forged.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i3 = new Intent(ForgotPasswordActivity.this, LoginActivity.class);
                startActivity(i3);
            }
        });
        TextView txt_fgut = (TextView) findViewById(R.id.txt_f);
        txt_fgut.setTypeface(MainActivity.bebue_normal);
        edt_mail = (TextInputEditText) findViewById(R.id.edt_email);
        btn_sendmail = (Button) findViewById(R.id.btn_sendmail);
        btn_sendmail.setTypeface(MainActivity.bebue_normal);
        clickEvent();
    }

    private void clickEvent() {
        btn_sendmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty field is rejected: any other text is sent as typed, so a field
                // holding just two spaces has length 2, passes the check and is sent.
                mail = edt_mail.getText().toString();
                if (!mail.isEmpty()) {
                    // Each tap creates a new task, since an AsyncTask instance can run once; the
                    // non-cancelable dialog it shows blocks further taps until onPostExecute
                    // dismisses it.
                    new getdata().execute();
                } else {
                    edt_mail.setError(getString(R.string.entermail));
                }
            }
        });
    }

    /**
     * setStatusBarColor only takes effect when the window is not translucent and draws system bar
     * backgrounds, so both flag changes come first; the colour call exists only from API 21, hence
     * the version check.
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
     * Runs one request; onPreExecute and onPostExecute run on the UI thread and doInBackground on
     * a worker thread, and results pass through the activity's success and message fields rather
     * than the Void result.
     */
    public class getdata extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //Show a progress dialog while the request runs
            pd = new ProgressDialog(ForgotPasswordActivity.this);
            pd.setMessage(getString(R.string.loading));
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                URL NEW_URL = new URL(getString(R.string.service) + "api/forgotpassword.php?email=" + URLEncoder.encode(mail, "UTF-8"));

                Log.d("Registerurl", "" + NEW_URL);

                URLConnection urlConnection = NEW_URL.openConnection();
                urlConnection.connect();

                InputStream in = urlConnection.getInputStream();
                Log.d("input", "" + in);
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                // Lines are read until readLine returns null and joined without their line breaks,
                // which JSON parsing does not need.
                String line = reader.readLine();
                StringBuilder sb = new StringBuilder();
                while (line != null) {
                    sb.append(line);
                    line = reader.readLine();
                }
                reader.close();
                Log.d("NEW_URL", "" + sb);
                JSONObject jObject = new JSONObject(sb.toString());
                Log.d("URL1", "" + jObject);
                // The reply must be an object holding a data object with success and message keys;
                // a missing key throws JSONException.
                JSONObject data = jObject.getJSONObject("data");
                // A failed request or an unreadable reply is shown as a "0" reply with the
                // complain_error message.
                success = data.getString("success");
                message = data.getString("message");

            } catch (JSONException | IOException e) {
                e.printStackTrace();
                success = "0";
                message = getString(R.string.complain_error);
            } catch (NullPointerException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            //Dismiss the progress dialog
            if (pd.isShowing())
                pd.dismiss();

            // Null means no attempt has been answered yet. Success values other than "1" and "0"
            // also show nothing.
            if (success != null) {
                if (success.equals("1")) {
                    Toast toast = Toast.makeText(ForgotPasswordActivity.this, message, Toast.LENGTH_LONG);
                    // The restyling assumes the toast's default view is a LinearLayout whose first
                    // child is the message TextView; setTextSize(15) is in scaled pixels.
                    LinearLayout group = (LinearLayout) toast.getView();
                    TextView messageTextView = (TextView) group.getChildAt(0);
                    messageTextView.setTypeface(tf_join);
                    messageTextView.setTextSize(15);
                    toast.show();
                    Intent inn = new Intent(ForgotPasswordActivity.this, LoginActivity.class);
                    startActivity(inn);
                } else if (success.equals("0")) {
                    Toast toast = Toast.makeText(ForgotPasswordActivity.this, message, Toast.LENGTH_LONG);
                    LinearLayout group = (LinearLayout) toast.getView();
                    TextView messageTextView = (TextView) group.getChildAt(0);
                    messageTextView.setTypeface(tf_join);
                    messageTextView.setTextSize(15);
                    toast.show();
                }
            }
        }
    }
}
