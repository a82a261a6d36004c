/*
 * Shows a single static layout resource from the onCreate overload that also takes a
 * PersistableBundle; no views are looked up or filled.
 */
package com.alriza.betx;

import android.app.Activity;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;

public class CourseLayoutOneActivity extends Activity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);

        setContentView(R.layout.bythergqwdvfg);
    }
}
