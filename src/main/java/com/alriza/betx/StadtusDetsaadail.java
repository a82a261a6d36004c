/*
 * Sets this activity's layout in the onCreate overload that also receives a PersistableBundle,
 * after passing both bundles to the superclass.
 */
package com.alriza.betx;

import android.app.Activity;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;

public class StadtusDetsaadail extends Activity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        setContentView(R.layout.dsafwdq);
    }
}
