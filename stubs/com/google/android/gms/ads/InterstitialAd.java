// Stand-in for the ad service's full-screen ad (the ad service is not rebuilt here). A load
// sends no network traffic and succeeds at once; showing it shows nothing and reports it closed.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private String adUnitId = null;
    private AdListener adListener = null;
    private boolean loaded = false;

    public InterstitialAd(Context context) {
    }

    // sets the ad unit id
    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    // loads an ad
    public void a(AdRequest request) {
        loaded = true;
    }

    // sets the listener
    public void a(AdListener adListener) {
        this.adListener = adListener;
    }

    // whether an ad is loaded
    public boolean b() {
        return loaded;
    }

    // shows the loaded ad
    public void c() {
        loaded = false;
        if (adListener != null) {
            adListener.a();
        }
    }
}
