package com.alriza.betx;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * Uses the one-argument onCreate, which runs on every creation. The layout is set each time,
 * including after state is restored.
 */
public class FilePickerActivity extends Activity {
    /**
     * @param savedInstanceState A mapping from String keys to various {@link Parcelable} values.
     * @see #onSaveInstanceState(Bundle)
     * @see #onCreate(Bundle,PersistableBundle)
     * @see #onPostCreate(Bundle)
     * @see #onRestoreInstanceState(Bundle)
     * @see #onPostCreate(Bundle, PersistableBundle)
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_picker_dialog_layout);
    }
}
