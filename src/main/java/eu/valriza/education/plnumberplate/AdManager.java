/*
 * Manages one banner ad placed inside a caller-supplied LinearLayout and one interstitial ad,
 * using the Google Mobile Ads AdView and InterstitialAd classes. loadBanner builds the AdView,
 * attaches a listener that toggles the container's visibility and the bannerVisible flag, then
 * requests an ad. removeBanner tears the banner down, and reloadBanner either re-requests on the
 * live view or rebuilds it through loadBanner. initInterstitial must create the interstitial
 * before tryShowInterstitial can show or load it, and both ad paths first check network
 * availability against the context stored by the last loadBanner or initInterstitial call. Most
 * steps swallow exceptions, so a failure leaves state as it was instead of throwing.
 */
package eu.valriza.education.plnumberplate;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import eu.valriza.education.plnumberplate.tools.AppUtils;
import eu.valriza.education.plnumberplate.tools.TimeUtils;

public class AdManager {

    /**
     * Null until loadBanner builds the banner and again after destroy; reloadBanner uses null to
     * choose between re-requesting and rebuilding.
     */
    private AdView adView = null;
    private LinearLayout adContainer = null;
    private Context context;

    /**
     * True only between an onAdLoaded callback and the next onAdClosed or onAdFailedToLoad.
     */
    private boolean bannerVisible = false;
    /**
     * TimeUtils milliseconds of the last successful banner load; stays 0 until the first one.
     */
    private long lastShownTime = 0;
    /**
     * Reset to the current time by each loadBanner call, or set directly through setRequestTime.
     */
    private long requestTime = 0;

    private InterstitialAd interstitial = null;

    /**
     * Called from the banner's onAdLoaded when non-null.
     */
    private AdShownListener listener = null;

    public interface AdShownListener {
        void onAdShown();
    }

    // Walks the view tree and pauses the timers of every WebView found
    private void pauseWebViews(ViewGroup parentView) {
        // Recursion reaches WebViews nested at any depth. WebView.pauseTimers acts on all WebViews
        // in the process, not just the one found, and any exception ends the walk silently.
        try {
            View view;
            for (int ii = 0; ii < parentView.getChildCount(); ii++) {
                view = parentView.getChildAt(ii);
                if (view instanceof WebView) {
                    WebView wv = (WebView) view;
                    wv.pauseTimers();
                }
                if (view instanceof ViewGroup) pauseWebViews((ViewGroup)view);
            }
        } catch (Exception ex) {
        }
    }

    // Walks the view tree and resumes the timers of every WebView found
    private void resumeWebViews(ViewGroup parentView) {
        try {
            View view;
            for (int ii = 0; ii < parentView.getChildCount(); ii++) {
                view = parentView.getChildAt(ii);
                if (view instanceof WebView) {
                    WebView wv = (WebView) view;
                    wv.resumeTimers();
                }
                if (view instanceof ViewGroup) resumeWebViews((ViewGroup)view);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The result reflects only network availability, checked on the field this.context rather than
     * the argument; any exception from the check yields false.
     */
    private boolean isAdsAllowed(Context context) {

        boolean result = false;

        try {
            if (AppUtils.isNetworkAvailable(this.context)) {
                result = true;
            }
        } catch (Exception ex) {
        }

        return result;
    }

    /**
     * Returns true only when an interstitial exists, is loaded and bannerOnly is false. True also
     * means it has been shown.
     */
    private boolean showInterstitial(boolean bannerOnly) {

        boolean result = false;

        try {
            // The null test comes first, so isLoaded is never reached before initInterstitial has
            // created the ad. bannerOnly set to true suppresses showing even a loaded ad.
            if ((interstitial != null) && (interstitial.isLoaded()) && (!bannerOnly)) {
                result = true;
                interstitial.show();
            }
        } catch (Exception ex) {
        }

        return result;
    }

    private void loadInterstitial() {
        try {
            AdRequest adRequest = new AdRequest.Builder().build();

            // If initInterstitial has not created the ad, the exception here is swallowed and
            // nothing loads or gets a listener.
            interstitial.loadAd(adRequest);


            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {

                    // Requests the next interstitial as soon as one is dismissed, so a later
                    // tryShowInterstitial can find it loaded.
                    loadInterstitial();
                }
                @Override
                public void onAdLoaded() {
                }
            });

        } catch (Exception ex) {
        }
    }

    public void destroy() {

        if (adView != null) {
            try {
                adView.destroy();
                // The field is cleared only after destroy returns; if destroy throws, the
                // reference stays set.
                adView = null;
            } catch (Exception ex) {
            }
        }
    }

    public void setRequestTime(long millis) {
        requestTime = millis;
    }

    public void initInterstitial(Context context) {

        try {
            // Stored even when there is no network, because later isAdsAllowed checks read this
            // field.
            this.context = context;

            if (isAdsAllowed(context)) {

                interstitial = new InterstitialAd(context);
                interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
            }
        } catch (Exception ex) {
        }
    }

    public void loadBanner(Context context, LinearLayout adContainer) {

        try {
            this.adContainer = adContainer;
            this.context = context;
            // The container stays hidden until onAdLoaded makes it visible.
            bannerVisible = false;
            this.adContainer.setVisibility(View.GONE);

            boolean isNetworkAvailable = AppUtils.isNetworkAvailable(this.context);
            this.requestTime = TimeUtils.currentTimeMillis();

            if ((!isNetworkAvailable) || (this.adContainer == null)) {
                this.adContainer.setVisibility(LinearLayout.GONE);
                return;
            }

            try {
                adView = new AdView(this.context);

                // The unit id and size are set only when the new AdView does not already carry
                // them.
                if (adView.getAdUnitId() == null) {
                    adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
                }

                if (adView.getAdSize() == null) {
                    adView.setAdSize(AdSize.SMART_BANNER);
                }

                // onAdLoaded shows the container, sets bannerVisible and stamps lastShownTime.
                // onAdFailedToLoad hides the container. onAdClosed only clears the flag.
                adView.setAdListener(new AdListener() {

                    @Override
                    public void onAdClosed() {
                        bannerVisible = false;

                    }
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        AdManager.this.adContainer.setVisibility(View.GONE);
                        bannerVisible = false;

                    }
                    @Override
                    public void onAdOpened() {
                    }
                    @Override
                    public void onAdLoaded() {
                        AdManager.this.adContainer.setVisibility(View.VISIBLE);
                        bannerVisible = true;

                        lastShownTime = TimeUtils.currentTimeMillis();

                        if (listener != null) {
                            listener.onAdShown();
                        }

                    }
                    @Override
                    public void onAdClicked() {
                    }
                });

                // Attached while its container is still GONE; the listener reveals it only after a
                // successful load.
                adContainer.addView(adView);

                AdRequest adRequest = new AdRequest.Builder().build();

                adView.loadAd(adRequest);

                // Resumes the process-wide WebView timers that an earlier removeBanner may have
                // paused through pauseWebViews.
                resumeWebViews(adView);
            } catch (Exception ex) {
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Returns true only when an interstitial was shown. Otherwise, with network, a load starts: a
     * first call on a fresh ad returns false and starts loading, and a later call with bannerOnly
     * false can then show it and return true.
     */
    public boolean tryShowInterstitial(boolean bannerOnly) {

        boolean result = false;
        try {

            if (isAdsAllowed(context)) {
                if (showInterstitial(bannerOnly)) {
                    result = true;
                } else {

                    loadInterstitial();
                }
            }

        } catch (Exception ex) {
        }

        return result;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public long getLastShownTime() {
        return lastShownTime;
    }

    public Boolean getBannerVisible() {
        return bannerVisible;
    }

    /**
     * Always true, whatever the network or ad state.
     */
    public  Boolean isAdsEnabled() {
        return true;
    }

    /**
     * The banner is destroyed, so a reloadBanner after this rebuilds it through loadBanner.
     */
    public void removeBanner() {

        if (adView != null) {
            try {
                adView.resume();
                adContainer.removeView(adView);
                // Runs on the already detached AdView, pausing the process-wide WebView timers
                // that the next loadBanner resumes.
                pauseWebViews(adView);
                adView.removeAllViews();
                destroy();

            } catch (Exception ex) {

            }
        }
    }

    public void reloadBanner() {

        if (adView != null) {
            AdRequest adRequest = new AdRequest.Builder().build();

            adView.loadAd(adRequest);
        } else {
            // Rebuilds with the context and container saved by the last loadBanner, also recreates
            // the interstitial, and leaves the new banner paused.
            loadBanner(context, adContainer);

            initInterstitial(context);

            pauseBanner();
        }
    }

    public void pauseBanner() {

        if (adView != null) {
            try {
                adView.pause();
            } catch (Exception ex) {

            }
        }
    }
}
