/*
 * Activates AppMetrica analytics with an API key when the application process is created, before
 * any activity starts.
 */
package com.alriza.betx;

import android.app.Application;

import com.yandex.metrica.YandexMetrica;

public class MyApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        
        YandexMetrica.activate(getApplicationContext(), "YOUR_APPMETRICA_API_KEY");
        // Автоматическое отслеживание переходов между Activity.
        YandexMetrica.enableActivityAutoTracking(this);
    }
}
