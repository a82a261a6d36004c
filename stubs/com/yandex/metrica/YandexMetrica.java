// Stand-in for the AppMetrica analytics SDK (the served one cannot run under Robolectric, see
// BUILD-NOTES): it logs the activation and sends nothing anywhere.
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public final class YandexMetrica {

    private static final String TAG = "AppMetrica";

    private YandexMetrica() {
    }

    public static void activate(Context context, String apiKey) {
        Log.i(TAG, "activated for " + context.getPackageName());
    }

    public static void enableActivityAutoTracking(Application application) {
        Log.i(TAG, "activity tracking on for " + application.getPackageName());
    }
}
