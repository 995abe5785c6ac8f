// Stand-in for the Google Mobile Ads SDK, an ad service that is not rebuilt here: a blank
// banner that reports itself loaded, so that the app's code runs.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
