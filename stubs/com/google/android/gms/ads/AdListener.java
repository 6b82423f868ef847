// Stand-in for the ad service's listener (the ad service is not rebuilt here). The callbacks do
// nothing: d() is an ad arriving, a(int) its failure, a() an ad closed.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void a() {
    }

    public void a(int errorCode) {
    }

    public void c() {
    }

    public void d() {
    }

    public void e() {
    }
}
