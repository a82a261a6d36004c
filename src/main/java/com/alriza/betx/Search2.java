/*
 * An activity that only sets its content view, in the onCreate overload that also receives a
 * PersistableBundle.
 */
package com.alriza.betx;

import android.app.Activity;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;

public class Search2 extends Activity{
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        setContentView(R.layout.assfasfasd);
    }
}
