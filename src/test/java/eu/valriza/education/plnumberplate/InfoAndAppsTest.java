/*
 * Checks the info and apps screens of a started MainActivity. It covers the text block built from
 * package data and the stored version check, and the intent each info button fires. It also covers
 * the apps grid, its background-loaded icons and the store intent of a tap. Each test resets the
 * static plate list, opens its screen through the bottom bar, then runs pending main-looper work
 * so the fragment is in place.
 */
package eu.valriza.education.plnumberplate;

import static eu.valriza.education.plnumberplate.MainActivityTest.idle;
import static eu.valriza.education.plnumberplate.MainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import eu.valriza.education.plnumberplate.adapters.ImageGridAdapter;
import eu.valriza.education.plnumberplate.prefs.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class InfoAndAppsTest {

    @Before
    public void freshData() {
        MainActivity.plateRecords = null;
    }

    private static MainActivity openScreen(int buttonId) {
        MainActivity activity = start();
        activity.findViewById(buttonId).performClick();
        idle();
        return activity;
    }

    private static String clickFor(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Robolectric records started activities instead of running them, and this takes the next
        // one from that record.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getAction() + " " + intent.getData();
    }

    @Test
    public void infoShowsTheAppAndTheLastCheckAndItsButtonsOpenTheirPages() {
        MainActivity activity = openScreen(R.id.am_btn_info);
        String info = ((TextView) activity.findViewById(R.id.amfi_tv_data)).getText().toString();

        assertTrue(info, info.startsWith("PL Number Plate\nPackage: eu.valriza.education.plnumberplate\nVersion: 1.0 (1)\n"));
        // With nothing stored under dvKey, the check shows as a dash.
        assertTrue(info, info.contains("Last check: -\n\nEvery Polish number plate"));

        String store = "https://play.google.com/store/apps/details?id=eu.valriza.education.plnumberplate";
        assertEquals(Intent.ACTION_VIEW + " " + store, clickFor(activity, R.id.amfi_fl_check_version));
        assertEquals(Intent.ACTION_VIEW + " market://details?id=eu.valriza.education.plnumberplate", clickFor(activity, R.id.amfi_fl_rate));
        assertEquals(Intent.ACTION_VIEW + " https://www.valriza.eu", clickFor(activity, R.id.amfi_fl_our_www));
        assertEquals(Intent.ACTION_VIEW + " https://play.google.com/store/apps/developer?id=Valriza", clickFor(activity, R.id.amfi_fl_our_more));
        assertEquals(Intent.ACTION_SENDTO + " mailto:info@valriza.eu", clickFor(activity, R.id.amfi_fl_send_email));
    }

    @Test
    public void infoShowsTheStoredVersionCheck() {
        // 2026-12-15 12:00 UTC in minutes, checked at version code 3
        new SettingsStore(RuntimeEnvironment.getApplication()).setStringPreference(SettingsStore.dvKey, "29955600;3");
        MainActivity activity = openScreen(R.id.am_btn_info);

        String info = ((TextView) activity.findViewById(R.id.amfi_tv_data)).getText().toString();
        assertTrue(info, info.contains("Last check: 2026-12-15 (3)"));
    }

    @Test
    public void appsGridShowsTheAppsWithTheirIconsAndATapOpensTheStore() throws Exception {
        MainActivity activity = openScreen(R.id.am_btn_apps);
        GridView grid = activity.findViewById(R.id.amfa_gv_main);
        // Measure and layout make the GridView create its child cells, which getChildAt needs.
        grid.measure(0, 0);
        grid.layout(0, 0, 320, 400);

        assertEquals(2, grid.getNumColumns());
        assertEquals(2, grid.getCount());
        ImageGridAdapter.GridViewHolder first = (ImageGridAdapter.GridViewHolder) grid.getChildAt(0).getTag();
        assertEquals("CZ Number Plate", first.textView.getText().toString());
        assertEquals("DE Number Plate", ((ImageGridAdapter.GridViewHolder) grid.getChildAt(1).getTag()).textView.getText().toString());

        // Polls for about five seconds at most: the decode runs on its own thread, and idle() runs
        // the main-looper post that stores the bitmap.
        for (int i = 0; i < 500 && first.item.image == null; i++) {
            Thread.sleep(10);
            idle();
        }
        assertNotNull(first.item.image);
        assertNotNull(first.imageView.getDrawable());

        // The tap must record a time stamp under aalsKey no earlier than this moment.
        long before = System.currentTimeMillis();
        grid.getChildAt(1).performClick();
        idle();
        // Read from the application shadow, so the start is seen whichever context issued it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=eu.valriza.education.denumberplate", intent.getData().toString());
        assertTrue(new SettingsStore(activity).getLongPreference(SettingsStore.aalsKey) >= before);
    }
}
