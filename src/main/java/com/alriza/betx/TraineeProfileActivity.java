/*
 * Shows the logged-in trainee's name and email, read from the "user" shared preferences, and sets
 * up the toolbar and navigation drawer. Logout first asks for confirmation. On yes it clears every
 * key in those preferences and starts MainActivity.
 */
package com.alriza.betx;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.LayoutDirection;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alriza.utils.FragmentDrawer;

public class TraineeProfileActivity extends AppCompatActivity {

    private SharedPreferences Shared_UserLoginDetail;

    private DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traineeprofile);
        // The status bar color is set before the views are wired up in IntializeView.
        ChangeStatsBarColor();

        IntializeView();

    }

    private void forceRTLIfSupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(LayoutDirection.RTL);
        }
    }

    private void IntializeView() {

        TextView txt_title = (TextView) findViewById(R.id.txt_title);
        txt_title.setTypeface(MainActivity.bebue);
        txt_title.setText(getString(R.string.profile));
        TextView txt_trainee_name = (TextView) findViewById(R.id.txt_trainee_name);
        TextView txt_emailid = (TextView) findViewById(R.id.txt_emailid);
        Shared_UserLoginDetail = getSharedPreferences("user", MODE_PRIVATE);
        String uname = Shared_UserLoginDetail.getString("uname", null);
        String uemail = Shared_UserLoginDetail.getString("uemail", null);
        String uphone = Shared_UserLoginDetail.getString("uphone", null);

        if (uname != null) {
            // The stored name encodes spaces as %20, which are turned back into spaces here; for
            // example "first%20last" is shown as "first last".
            txt_trainee_name.setText(uname.replace("%20"," "));
        }


        if (uemail != null)

            txt_emailid.setText(uemail.replace("%20",""));
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        RelativeLayout img_btn = (RelativeLayout) findViewById(R.id.img_btn);
        ImageButton btn_search = (ImageButton) findViewById(R.id.btn_search);
        btn_search.setVisibility(View.GONE);

        ImageView img_both = (ImageView) findViewById(R.id.img_both);
        ImageView img_profile = (ImageView) findViewById(R.id.img_profile);
        ImageView img_n_request = (ImageView) findViewById(R.id.img_n_request);


        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        FragmentDrawer drawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        // The toolbar is passed in so the drawer is tied to it. setSupportActionBar has already
        // run on the line above.
        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);

        // Opens the drawer from the start edge, which is the left in left-to-right layouts and the
        // right in right-to-left layouts.
        img_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(Gravity.START);
            }
        });

        Shared_UserLoginDetail = getSharedPreferences("user", MODE_PRIVATE);
        String uid = Shared_UserLoginDetail.getString("uid", null);
        TextView txt_logout = (TextView) findViewById(R.id.txt_logout);
        TextView txt_newrequest = (TextView) findViewById(R.id.txt_newrequest);


        txt_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showAlertView();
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
     * The dialog cannot be cancelled, so it closes only through its yes or no buttons.
     */
    private void showAlertView() {


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.logout_message))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {

                        SharedPreferences.Editor editor = Shared_UserLoginDetail.edit();
                        // clear removes every key in "user", uid included, so FindCourseActivity
                        // sees no login afterwards. apply updates the in-memory values at once and
                        // writes them to disk in the background.
                        editor.clear();
                        editor.apply();
                        // MainActivity starts with no flags, and finish is not called, so this
                        // activity stays on the back stack.
                        Intent i = new Intent(TraineeProfileActivity.this, MainActivity.class);
                        startActivity(i);
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }
}
