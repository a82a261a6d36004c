/*
 * Logs a user in with email and password and stores the returned user in the "user" preferences.
 * CoachDetailsActivity later reads the stored "uid" from there. The login button checks both
 * fields and copies their text into activity fields before starting getLogin. getLogin reads those
 * fields on a worker thread and leaves its result in success, user and message. onPostExecute then
 * either saves the user and opens MainActivity or shows a toast. Forgot password opens its own
 * screen.
 */
package com.alriza.betx;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alriza.utils.HttpHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs a trainee or a coach in with address and password, stores the user in the "user"
 * preferences that the other screens read, and goes home.
 */
public class LoginActivity extends AppCompatActivity {
    private TextInputEditText edt_email, edt_password;
    /**
     * success stays null when no parsed answer arrived, and onPostExecute uses that null to choose
     * the network-error toast.
     */
    private String email, password, success, message;
    /**
     * Set only when success is "1", then copied field by field into preferences.
     */
    private JSONObject user;
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ChangeStatsBarColor();
        initializations();
    }

    private void initializations() {
        TextView txt_title = (TextView) findViewById(R.id.txt_title);
        txt_title.setText(R.string.login_title);
        txt_title.setTypeface(MainActivity.bebue);
        edt_email = (TextInputEditText) findViewById(R.id.edt_email);
        edt_password = (TextInputEditText) findViewById(R.id.edt_password);
        Button btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setTypeface(MainActivity.bebue_normal);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is read here on the UI thread, so the background task uses the copied
                // strings and never touches the views.
                email = edt_email.getText().toString();
                password = edt_password.getText().toString();
                // The email is checked first, so at most one field shows an error per tap. The
                // task starts only when both fields are non-empty.
                if (email.isEmpty()) {
                    edt_email.setError(getString(R.string.entermail));
                } else if (password.isEmpty()) {
                    edt_password.setError(getString(R.string.enterpassword));
                } else {
                    // A fresh task is created on every tap, because an AsyncTask instance can be
                    // executed only once.
                    new getLogin().execute();
                }
            }
        });
        TextView txt_forgot = (TextView) findViewById(R.id.txt_forgot);
        txt_forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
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

    private class getLogin extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset because success is an activity field. Without this, a network failure after an
            // earlier rejected login would show the old server message instead of the network
            // error.
            success = null;
            pd = new ProgressDialog(LoginActivity.this);
            pd.setMessage(getString(R.string.loading));
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String jsonStr = new HttpHandler().makeServiceCall(getString(R.string.service) + "api/login.php?email="
                        + URLEncoder.encode(email, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8"));
                if (jsonStr != null) {
                    JSONObject data = new JSONObject(jsonStr).getJSONObject("data");
                    // Read before branching, so a response without "data" or "success" throws
                    // first and leaves success null.
                    success = data.getString("success");
                    if (success.equals("1")) {
                        user = data.getJSONObject("user");
                    } else {
                        message = data.getString("message");
                    }
                }
            } catch (JSONException | UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (pd.isShowing())
                pd.dismiss();
            // Three outcomes are possible: null means no usable response, "1" means logged in, and
            // anything else shows the server's message.
            if (success == null) {
                Toast.makeText(LoginActivity.this, getString(R.string.internet), Toast.LENGTH_LONG).show();
            } else if (success.equals("1")) {
                // optString stores "" for any user field that is absent. apply writes in the
                // background, and the values are visible to later reads in this process at once.
                SharedPreferences.Editor editor = getSharedPreferences("user", MODE_PRIVATE).edit();
                editor.putString("uid", user.optString("id"));
                editor.putString("utype", user.optString("type"));
                editor.putString("uname", user.optString("name"));
                editor.putString("uemail", user.optString("email"));
                editor.putString("uphone", user.optString("phone"));
                editor.apply();
                Intent home = new Intent(LoginActivity.this, MainActivity.class);
                // CLEAR_TOP removes any activities above an existing MainActivity, and finish
                // drops the login screen so Back does not return to it.
                home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(home);
                finish();
            } else {
                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
