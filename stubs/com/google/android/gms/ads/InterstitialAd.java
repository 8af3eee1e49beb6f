// Stand-in for Google Mobile Ads' interstitial: no ad network is reached. A loaded request counts
// as filled, and show() uses the filled ad up; each step is written to the log under "Ads".
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        Log.i("Ads", "interstitial loaded for " + adUnitId);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Logs shown even when nothing is loaded; the SDK then shows nothing.
     */
    public void show() {
        loaded = false;
        Log.i("Ads", "interstitial shown");
    }
}
