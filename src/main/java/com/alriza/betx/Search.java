/*
 * A filter screen where the user picks a location, rating, experience level, gender and age range,
 * and each pick is written at once to the "form_values" preferences. onCreate first loads the
 * saved picks into the string fields, then builds one horizontal row of selectable cells per
 * filter, from string array resources or, for cities, from a list fetched in the background. Each
 * row keeps its cells in a list whose positions match the cells' tags, so a click can highlight
 * the tapped cell and restore the rest. Reset clears the preferences and fields, empties every row
 * and rebuilds it with nothing highlighted.
 */
package com.alriza.betx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alriza.utils.HttpHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search extends Activity {

    TextView txt_gendertitle, txt_agetitle,txt_ratingtitle,txt_locationtitle, txt_appliedfilter
            , txt_experiencetitle, txt_gendermale,txt_genderfemale,txt_resetfilter;
    LinearLayout ll_maincity,ll_mainrating,ll_mainexperience,ll_mainage,ll_mainagetxt;
    HorizontalScrollView hs_cityname,hz_scrollrating,hz_scrollexperience,hz_scrollage;
    Vector<String> vector_city,vector_rating,vector_experience,vector_age;
    ArrayList<TextView> array_txtcity;
    ArrayList<TextView> array_rating;
    ArrayList<TextView> array_experience;
    ArrayList<TextView> array_txtage;
    ArrayList<Button> array_button;
    /**
     * Saved picks, compared by exact string equality with cell text to decide which cell starts
     * highlighted; after getdatafromsharedPrefrence they hold "" rather than null when nothing is
     * stored.
     */
    private String location,gender,expirence_level,rating,age;
    private SharedPreferences form_data;
    private SharedPreferences.Editor editor;
    ImageButton img_btnback;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Must run before ininitalizeView, because setGenderPrefranceLayout calls gender.equals
        // and setAgeLayout calls age.length(), and both would throw on null fields.
        getdatafromsharedPrefrence();
        ChangeStatsBarColor();
        ininitalizeView();
    }

    private void ininitalizeView() {
        txt_appliedfilter = (TextView) findViewById(R.id.txt_appliedfilter);
        txt_resetfilter = (TextView) findViewById(R.id.txt_resetfilter);
        txt_locationtitle = (TextView) findViewById(R.id.txt_locationtitle);
        txt_ratingtitle = (TextView) findViewById(R.id.txt_ratingtitle);
        txt_experiencetitle = (TextView) findViewById(R.id.txt_experiencetitle);
        txt_gendertitle = (TextView) findViewById(R.id.txt_gendertitle);
        txt_agetitle = (TextView) findViewById(R.id.txt_agetitle);
        txt_appliedfilter.setTypeface(MainActivity.bebue);
        txt_resetfilter.setTypeface(MainActivity.bebue_normal);
        txt_locationtitle.setTypeface(MainActivity.bebue_normal);
        txt_ratingtitle.setTypeface(MainActivity.bebue_normal);
        txt_experiencetitle.setTypeface(MainActivity.bebue_normal);
        txt_gendertitle.setTypeface(MainActivity.bebue_normal);
        txt_agetitle.setTypeface(MainActivity.bebue_normal);
        img_btnback =(ImageButton)findViewById(R.id.img_btnback);
        img_btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        txt_resetfilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResetSharedPrefrance();
            }
        });

        // The fetch is asynchronous and ll_maincity is looked up only in its onPostExecute, so the
        // city row appears after the other rows have been built.
        new getCityNames().execute();
        vector_rating = new Vector<>();
        // The array order is the cell order; each cell's index in it becomes the cell's tag and
        // its position in array_rating.
        String[] ratings = getResources().getStringArray(R.array.ratings);
        vector_rating.addAll(Arrays.asList(ratings));
        hz_scrollrating = (HorizontalScrollView)findViewById(R.id.hz_scrollrating);
        ll_mainrating =(LinearLayout)findViewById(R.id.ll_mainrating);
        setRatingLayout();

        vector_experience = new Vector<>();
        String[] experience = getResources().getStringArray(R.array.expirences);
        vector_experience.addAll(Arrays.asList(experience));
        hz_scrollexperience = (HorizontalScrollView)findViewById(R.id.hz_scrollexperience);
        ll_mainexperience =(LinearLayout)findViewById(R.id.ll_mainexperience);
        setExperienceLayout();

        txt_gendermale = (TextView)findViewById(R.id.txt_gendermale) ;
        txt_gendermale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Highlights male, returns female to the unselected drawable and stores the
                // choice; the female handler below is the mirror image.
                txt_gendermale.setBackgroundColor(getResources().getColor(R.color.title_black));
                txt_gendermale.setTextColor(getResources().getColor(R.color.white));
                txt_genderfemale.setBackground(getDrawable(R.drawable.onselectionform));
                txt_genderfemale.setTextColor(getResources().getColor(R.color.title_black));
                SaveGenderPrefrance(getString(R.string.male));
            }
        });
        txt_genderfemale = (TextView)findViewById(R.id.txt_genderfemale);
        txt_genderfemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txt_genderfemale.setBackgroundColor(getResources().getColor(R.color.title_black));
                txt_genderfemale.setTextColor(getResources().getColor(R.color.white));
                txt_gendermale.setBackground(getDrawable(R.drawable.onselectionform));
                txt_gendermale.setTextColor(getResources().getColor(R.color.title_black));
                SaveGenderPrefrance(getString(R.string.female));
            }
        });
        setGenderPrefranceLayout();

        vector_age = new Vector<>();
        String[] age = getResources().getStringArray(R.array.ages);
        vector_age.addAll(Arrays.asList(age));
        hz_scrollage = (HorizontalScrollView)findViewById(R.id.hz_scrollage);
        ll_mainage =(LinearLayout)findViewById(R.id.ll_mainage);
        ll_mainagetxt =(LinearLayout)findViewById(R.id.ll_mainagetxt);
        setAgeLayout();
    }

    /**
     * Fields are cleared before the rows are rebuilt so no cell matches a saved value and all
     * start unselected; keys are set to "" rather than removed, which getdatafromsharedPrefrence
     * reads the same way as a missing key.
     */
    private void ResetSharedPrefrance() {
        location ="";
        gender ="";
        expirence_level ="";
        rating ="";
        age ="";
        form_data = getSharedPreferences("form_values", Context.MODE_PRIVATE);
        editor = form_data.edit();
        editor.putString("location", "");
        editor.putString("gender", "");
        editor.putString("expirence_level", "");
        editor.putString("rating", "");
        editor.putString("age_group", "");
        editor.apply();
        Log.d("NEW_URL",gender+" "+location+" "+rating+" "+expirence_level+" "+age);
        ll_maincity.removeAllViews();
        ll_mainrating.removeAllViews();
        ll_mainexperience.removeAllViews();
        ll_mainage.removeAllViews();
        // Age labels live in a second container, so it must be emptied too or the rebuilt labels
        // would be appended after the old ones.
        ll_mainagetxt.removeAllViews();

        // The city row is rebuilt from the already fetched vector_city; no new request is made.
        setCityLayout();
        setExperienceLayout();
        setRatingLayout();
        setGenderPrefranceLayout();
        setAgeLayout();
    }

    /**
     * Only the stored preference changes here; the gender field keeps the value read at startup.
     */
    private void SaveGenderPrefrance(String string) {
        form_data = getSharedPreferences("form_values", Context.MODE_PRIVATE);
        editor = form_data.edit();
        editor.putString("gender",string);
        editor.apply();
    }

    /**
     * Three states: male or female selected, or, for "" or any other stored value, both cells
     * shown unselected.
     */
    private void setGenderPrefranceLayout() {
        if (gender.equals(getString(R.string.male))){
            txt_gendermale.setBackgroundColor(getResources().getColor(R.color.title_black));
            txt_gendermale.setTextColor(getResources().getColor(R.color.white));
            txt_genderfemale.setBackground(getDrawable(R.drawable.onselectionform));
            txt_genderfemale.setTextColor(getResources().getColor(R.color.title_black));

        }
        else if (gender.equals(getString(R.string.female))){
            txt_genderfemale.setBackgroundColor(getResources().getColor(R.color.title_black));
            txt_genderfemale.setTextColor(getResources().getColor(R.color.white));
            txt_gendermale.setBackground(getDrawable(R.drawable.onselectionform));
            txt_gendermale.setTextColor(getResources().getColor(R.color.title_black));
        }
        else {
            txt_genderfemale.setBackground(getDrawable(R.drawable.onselectionform));
            txt_genderfemale.setTextColor(getResources().getColor(R.color.title_black));
            txt_gendermale.setBackground(getDrawable(R.drawable.onselectionform));
            txt_gendermale.setTextColor(getResources().getColor(R.color.title_black));
        }
    }

    /**
     * A fresh list per build means click handlers never index views from an earlier build, since
     * reset rebuilds the row.
     */
    private void setRatingLayout() {
        array_rating = new ArrayList<>();
        array_rating.clear();
        for (int i = 0; i < vector_rating.size(); i++) {
            View inflate = getLayoutInflater().inflate(R.layout.cell_ratingsorting, ll_mainrating, false);
            final TextView txt_city=(TextView)inflate.findViewById(R.id.txt_city);
            // The tag equals i, which is both the index in vector_rating and the position in
            // array_rating, so the click handler can recover the value and skip its own cell.
            txt_city.setTag(i);
            String str_temprating = vector_rating.get(i);
            Log.d("str_temprating",""+str_temprating);
            if (str_temprating.equals(rating)){
                Log.d("rating",""+rating);
                txt_city.setBackgroundColor(getResources().getColor(R.color.title_black));
                txt_city.setTextColor(getResources().getColor(R.color.white));
            }
            txt_city.setText(vector_rating.get(i));
            txt_city.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: tapping the third cell gives tag 2, stores vector_rating.get(2),
                    // then resets cells 0, 1, 3 and onward to the unselected look.
                    int tag = (int) v.getTag();
                    v.setBackgroundColor(getResources().getColor(R.color.title_black));
                    txt_city.setTextColor(getResources().getColor(R.color.white));
                    rating = vector_rating.get(tag);
                    form_data = getSharedPreferences("form_values", Context.MODE_PRIVATE);
                    editor = form_data.edit();
                    editor.putString("rating", rating);
                    editor.apply();
                    for (int j = 0; j < array_rating.size(); j++) {
                        if (j != tag) {
                            TextView txtview = array_rating.get(j);
                            txtview.setBackground(getDrawable(R.drawable.onselectionform));
                            txtview.setTextColor(getResources().getColor(R.color.title_black));
                        }
                    }
                }
            });
            array_rating.add(txt_city);
            ll_mainrating.addView(inflate);
        }
    }

    /**
     * Same pattern as the rating row, with the "location" key; when vector_city is null (fetch not
     * done, failed, or not successful) the row stays empty.
     */
    private void setCityLayout() {
        array_txtcity = new ArrayList<>();
        array_txtcity.clear();
        if (vector_city !=null) {
            for (int i = 0; i < vector_city.size(); i++) {
                View inflate = getLayoutInflater().inflate(R.layout.cell_cityname, ll_maincity, false);
                final TextView txt_city=(TextView)inflate.findViewById(R.id.txt_city);
                txt_city.setTag(i);
                String str_tempcityname = vector_city.get(i);
                Log.d("str_tempcityname",""+str_tempcityname);
                if (str_tempcityname.equals(location)){
                    Log.d("location",""+location);
                    txt_city.setBackgroundColor(getResources().getColor(R.color.title_black));
                    txt_city.setTextColor(getResources().getColor(R.color.white));
                }
                txt_city.setText(vector_city.get(i));
                txt_city.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int tag = (int) v.getTag();
                        v.setBackgroundColor(getResources().getColor(R.color.title_black));
                        txt_city.setTextColor(getResources().getColor(R.color.white));
                        location = vector_city.get(tag);
                        form_data = getSharedPreferences("form_values", Context.MODE_PRIVATE);
                        editor = form_data.edit();
                        editor.putString("location", location);
                        editor.apply();
                        for (int j = 0; j < array_txtcity.size(); j++) {
                            if (j != tag) {
                                TextView txtview = array_txtcity.get(j);
                                txtview.setBackground(getDrawable(R.drawable.onselectionform));
                                txtview.setTextColor(getResources().getColor(R.color.title_black));
                            }
                        }
                    }
                });
                array_txtcity.add(txt_city);
                ll_maincity.addView(inflate);
            }
        }
    }

    /**
     * Shows a non-cancelable progress dialog, fetches and parses the city list on a worker thread,
     * then dismisses the dialog and builds the city row on the UI thread; the Integer result is
     * always null and unused.
     */
    private class getCityNames extends AsyncTask<String, Integer, Integer> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Search.this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected Integer doInBackground(String... strings) {
            // The endpoint is the "service" string resource with the city list path appended.
            String url = getString(R.string.service) + "api/citylist.php";
            String json = new HttpHandler().makeServiceCall(url);
            if (json != null) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String success = jsonObject.getString("success");
                    // vector_city is replaced only when success is "1"; any other value leaves it
                    // as it was, which on first load is null.
                    if (success.equals("1")) {
                        vector_city = new Vector<>();
                        JSONArray city = jsonObject.getJSONArray("city");
                        for (int i = 0; i < city.length(); i++) {
                            JSONObject city1 = city.getJSONObject(i);
                            String name = city1.getString("city");
                            vector_city.add(name);
                        }
                    }
                } catch (final JSONException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Try again later!", Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (NullPointerException ex) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Try again later!", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Please Check Your Internet!", Toast.LENGTH_LONG).show();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // Dismissing first keeps the dialog from blocking the screen while the row is
            // inflated.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            hs_cityname = (HorizontalScrollView) findViewById(R.id.hz_scroll);
            ll_maincity = (LinearLayout) findViewById(R.id.ll_maincity);
            // Runs whatever the fetch outcome; setCityLayout's null check covers the failure
            // paths.
            setCityLayout();
        }
    }

    /**
     * Same pattern as the rating row, using the experience resource array and the
     * "expirence_level" key.
     */
    private void setExperienceLayout() {
        array_experience = new ArrayList<>();
        array_experience.clear();
        for (int i = 0; i < vector_experience.size(); i++) {
            View inflate = getLayoutInflater().inflate(R.layout.cell_experiencename, ll_mainexperience, false);
            final TextView txt_experience=(TextView)inflate.findViewById(R.id.txt_city);
            txt_experience.setTag(i);
            String str_tempexperience = vector_experience.get(i);
            Log.d("str_tempexperience",""+str_tempexperience);
            if (str_tempexperience.equals(expirence_level)){
                Log.d("expirence_level",""+expirence_level);
                txt_experience.setBackgroundColor(getResources().getColor(R.color.title_black));
                txt_experience.setTextColor(getResources().getColor(R.color.white));
            }
            txt_experience.setText(vector_experience.get(i));
            txt_experience.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tag = (int) v.getTag();
                    v.setBackgroundColor(getResources().getColor(R.color.title_black));
                    txt_experience.setTextColor(getResources().getColor(R.color.white));
                    expirence_level = vector_experience.get(tag);
                    form_data = getSharedPreferences("form_values", Context.MODE_PRIVATE);
                    editor = form_data.edit();
                    editor.putString("expirence_level", expirence_level);
                    editor.apply();
                    for (int j = 0; j < array_experience.size(); j++) {
                        if (j != tag) {
                            TextView txtview = array_experience.get(j);
                            txtview.setBackground(getDrawable(R.drawable.onselectionform));
                            txtview.setTextColor(getResources().getColor(R.color.title_black));
                        }
                    }
                }
            });
            array_experience.add(txt_experience);
            ll_mainexperience.addView(inflate);
        }
    }

    /**
     * vector_age holds range boundaries: for n entries, n line buttons and n hidden labels are
     * built, where button i stands for the range "entry i-entry i+1" and labels sit in a separate
     * container. Example: boundaries 18, 25, 35 give buttons "18-25", "25-35" and a hidden third;
     * a saved "25-35" sets selected_btn to 1 so labels 1 and 2 are shown.
     */
    private void setAgeLayout() {
        array_txtage = new ArrayList<>();
        array_txtage.clear();
        array_button = new ArrayList<>();
        array_button.clear();
        // Stays 0 when no range matches, so a non-empty saved age that matches nothing still
        // reveals labels 0 and 1.
        int selected_btn=0;
        for (int i = 0; i < vector_age.size(); i++) {
            LayoutInflater layoutInflater = getLayoutInflater();
            View view = layoutInflater.inflate(R.layout.cell_selectage, ll_mainage, false);
            final Button btn_line = (Button)view.findViewById(R.id.btn_line);
            btn_line.setTag(i);
            // The last boundary has no upper neighbour, so its button is hidden and gets no
            // listener, yet it is still added to array_button so button and label indices stay
            // aligned.
            if (i==vector_age.size()-1){
                btn_line.setVisibility(View.INVISIBLE);
            }else {
                String str_tempage = vector_age.get(i)+"-"+vector_age.get(i + 1);
                Log.d("str_tempage",str_tempage+" "+age);
                if (str_tempage.equals(age)){
                    Log.d("location",""+location);
                    selected_btn = i;
                    btn_line.setBackgroundColor(getResources().getColor(R.color.title_black));
                }

                btn_line.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int tag = (int) v.getTag();
                        v.setBackgroundColor(getResources().getColor(R.color.title_black));
                        // tag + 1 is always in range because only buttons with i < size - 1 get
                        // this listener.
                        TextView txt_lowage = array_txtage.get(tag);
                        txt_lowage.setVisibility(View.VISIBLE);
                        TextView txt_highage = array_txtage.get(tag + 1);
                        txt_highage.setVisibility(View.VISIBLE);
                        String age1 = vector_age.get(tag);
                        String age2 = vector_age.get(tag + 1);
                        Log.d("str_tempage", age1 + "-" + age2);
                        form_data = getSharedPreferences("form_values", Context.MODE_PRIVATE);
                        editor = form_data.edit();
                        editor.putString("age_group", age1 + "-" + age2);
                        editor.apply();
                        // Grays every other button, including the hidden last one, and hides every
                        // label except the two bounds of the chosen range.
                        for (int j = 0; j < array_button.size(); j++) {
                            if (j != tag) {
                                Button btn_old = array_button.get(j);
                                btn_old.setBackgroundColor(getResources().getColor(R.color.gray));
                            }
                            if (j != tag && j != tag + 1) {
                                TextView txt_old_age = array_txtage.get(j);
                                txt_old_age.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                });
            }
            array_button.add(btn_line);
            ll_mainage.addView(view);

            View inflate = getLayoutInflater().inflate(R.layout.cell_ageroundtxt, ll_mainage, false);
            final TextView txt_age=(TextView)inflate.findViewById(R.id.txt_age);
            txt_age.setTag(i);
            txt_age.setText(vector_age.get(i));
            txt_age.setVisibility(View.INVISIBLE);
            array_txtage.add(txt_age);
            ll_mainagetxt.addView(inflate);

        }
        // After the loop all labels exist; revealing index selected_btn + 1 requires vector_age to
        // have at least two entries.
        if (age.length()>0){
            TextView txt_age1=array_txtage.get(selected_btn);
            TextView txt_age2=array_txtage.get(++selected_btn);
            txt_age1.setVisibility(View.VISIBLE);
            txt_age2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Missing keys read as "", so the fields are non-null for the layout methods that follow.
     */
    private void getdatafromsharedPrefrence(){
        SharedPreferences formdata = getSharedPreferences("form_values",MODE_PRIVATE);
        location = formdata.getString("location","");
        gender = formdata.getString("gender","");
        expirence_level = formdata.getString("expirence_level","");
        rating = formdata.getString("rating","");
        age = formdata.getString("age_group","");
        Log.d("NEW_URL",gender+" "+location+" "+rating+" "+expirence_level+" "+age);
    }

    private void ChangeStatsBarColor() {
        Window window = getWindow();
        // The translucent flag is cleared and the system bar background flag set so the window
        // itself paints the status bar colour.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // finally change the color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }
}
