// Stand-in for the Google Mobile Ads SDK, an ad service that is not rebuilt here: a blank
// banner that reports itself loaded, so that the app's code runs.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
