/*
 * Robolectric checks of MainActivity's start, bottom bar, list taps and ad handling, with static
 * helpers that PlateViewTest reuses. Each test builds a fresh activity through setup and drains
 * the main looper after each click before reading the fragment in the container. The ad classes
 * under stubs make ads arrive at once with an "Ad" placeholder, so banner and interstitial
 * outcomes can be asserted directly. The static plate data is cleared before each test.
 */
package eu.valriza.education.plnumberplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import eu.valriza.education.plnumberplate.map.MapLabel;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void freshData() {
        // the plate data is static: each test loads it anew, unmarked and untransformed
        MainActivity.plateRecords = null;
    }

    /**
     * Builds, creates, starts and resumes a new MainActivity, then drains the looper so the screen
     * chosen during start is already attached.
     */
    public static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the fragment now in the main container, or null if none was added.
     */
    public static Fragment screen(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.am_fl_container);
    }

    /**
     * Only going offline changes anything: true leaves Robolectric's connectivity as it is, which
     * is online by default.
     */
    public static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!online) shadowOf(manager).setActiveNetworkInfo(null);
    }

    @Test
    public void startShowsTheListOfPlatesAndTheBanner() {
        MainActivity activity = start();

        assertTrue(screen(activity) instanceof CountryListFragment);
        // 25 lines in plates.txt, the country's outline (status 1) not listed
        assertEquals(25, MainActivity.plateRecords.size());
        assertEquals(25, MainActivity.mapData.size());
        assertEquals("24", ((TextView) activity.findViewById(R.id.amfl_tv_info_data)).getText().toString());
        ListView list = activity.findViewById(R.id.amfl_lv_country_list);
        assertEquals(25, list.getCount());
        assertEquals("WA", ((MapLabel) list.getItemAtPosition(1)).getName());

        ViewGroup ads = activity.findViewById(R.id.am_ll_ads);
        assertEquals(View.VISIBLE, ads.getVisibility());
        // The banner is the first child of am_ll_ads, and its first child is the placeholder text
        // that AdView.loadAd adds.
        assertEquals("Ad", ((TextView) ((ViewGroup) ads.getChildAt(0)).getChildAt(0)).getText().toString());
    }

    @Test
    public void bannerStaysHiddenOffline() {
        // Set before start: offline, the activity never gets a banner at all, not merely a hidden
        // one.
        setOnline(false);
        MainActivity activity = start();

        assertEquals(View.GONE, activity.findViewById(R.id.am_ll_ads).getVisibility());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.am_ll_ads)).getChildCount());
    }

    @Test
    public void bannerFollowsTheActivity() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup ads = controller.get().findViewById(R.id.am_ll_ads);
        // Both views are held across the lifecycle calls below, so the later checks look at this
        // same banner after it is emptied.
        ViewGroup banner = (ViewGroup) ads.getChildAt(0);

        controller.pause().resume();
        assertEquals(View.VISIBLE, ads.getVisibility());
        // A pause and resume neither hides the banner nor adds a second placeholder.
        assertEquals(1, banner.getChildCount());

        controller.pause().stop().destroy();
        // AdView.destroy removes the placeholder, so no children means the activity's destroy
        // reached the banner.
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void aRemovedBannerComesBackOnTheNextReload() {
        // A plain Activity lets AdManager be tested on its own, apart from MainActivity's layout.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout container = new LinearLayout(activity);
        AdManager ads = new AdManager();
        ads.loadBanner(activity, container);
        ads.removeBanner();
        assertEquals(0, container.getChildCount());

        ads.reloadBanner();
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals("Ad", ((TextView) ((ViewGroup) container.getChildAt(0)).getChildAt(0)).getText().toString());
    }

    @Test
    public void bottomBarSwitchesScreensAndTheLastOneOpensAgain() {
        MainActivity activity = start();

        activity.findViewById(R.id.am_btn_map).performClick();
        idle();
        assertTrue(screen(activity) instanceof PlateViewFragment);
        activity.findViewById(R.id.am_btn_info).performClick();
        idle();
        assertTrue(screen(activity) instanceof InfoFragment);
        activity.findViewById(R.id.am_btn_list).performClick();
        idle();
        assertTrue(screen(activity) instanceof CountryListFragment);
        activity.findViewById(R.id.am_btn_apps).performClick();
        idle();
        assertTrue(screen(activity) instanceof AppsFragment);

        // A brand-new activity opens on the last screen chosen, so that choice outlives the
        // activity.
        assertTrue(screen(start()) instanceof AppsFragment);

        // the system recreates the activity, as on a rotation, with the list or the map on screen
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.am_btn_list).performClick();
        idle();
        // recreate tears the activity down and builds it again from its saved state.
        controller.recreate();
        idle();
        assertTrue(screen(controller.get()) instanceof CountryListFragment);
        controller.get().findViewById(R.id.am_btn_map).performClick();
        idle();
        controller.recreate();
        idle();
        assertTrue(screen(controller.get()) instanceof PlateViewFragment);
    }

    @Test
    public void tapOnARowOpensTheMapWithItsAreaMarked() {
        MainActivity activity = start();
        ListView list = activity.findViewById(R.id.amfl_lv_country_list);

        // A click on position 0 opens nothing: the list stays on screen.
        list.performItemClick(null, 0, 0);
        idle();
        assertTrue(screen(activity) instanceof CountryListFragment);

        // the third row is PO, line 4 of plates.txt
        list.performItemClick(null, 3, 0);
        idle();
        PlateViewFragment map = (PlateViewFragment) screen(activity);
        // idsOfType gives the marked ids of style 1, each led by a comma, so the single id 4 reads
        // ",4".
        assertEquals(",4", map.plateView.idsOfType(1));
        assertEquals("PO", MainActivity.mapData.get(3).getCode());
    }

    @Test
    public void interstitialLoadsOnOneTryAndShowsOnTheNext() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdManager ads = new AdManager();
        ads.initInterstitial(activity);

        // The first two tries report nothing shown, whatever the flag passed; only the third
        // succeeds.
        assertFalse(ads.tryShowInterstitial(false));
        assertFalse(ads.tryShowInterstitial(true));
        assertTrue(ads.tryShowInterstitial(false));
        // shown and closed: the closing loads the next one
        assertTrue(ads.tryShowInterstitial(false));

        setOnline(false);
        // Offline, nothing is shown, even though closing the last ad has already loaded the next
        // one.
        assertFalse(ads.tryShowInterstitial(false));
    }
}
