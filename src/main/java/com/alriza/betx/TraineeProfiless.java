/*
 * Activity that only shows the asfafawafa layout, set in the two-argument onCreate, which the
 * framework calls when persistableMode is persistAcrossReboots.
 */
package com.alriza.betx;

import android.app.Activity;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;

public class TraineeProfiless extends Activity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState,
                         @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        setContentView(R.layout.asfafawafa);


    }
}
