package com.alriza.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Makes the GET calls of the screens. makeServiceCall returns the response body, or null when the
 * call fails, which the screens read as no connection.
 */
public class HttpHandler {

    private static final String TAG = HttpHandler.class.getSimpleName();

    public String makeServiceCall(String reqUrl) {
        try {
            // A device's HTTP stack escapes spaces (such as a city's) before sending; so does this
            HttpURLConnection conn = (HttpURLConnection) new URL(reqUrl.replace(" ", "%20")).openConnection();
            conn.setRequestMethod("GET");
            InputStream in = conn.getInputStream();
            return convertStreamToString(in);
        } catch (IOException e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            return null;
        }
    }

    private String convertStreamToString(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } finally {
            reader.close();
        }
        return sb.toString();
    }
}
