// Stand-in for Google Mobile Ads' AdRequest (ad service, not served here): an empty request.
package com.google.android.gms.ads;

public final class AdRequest {

    /** The error code the ad service gives when it has no ad to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
