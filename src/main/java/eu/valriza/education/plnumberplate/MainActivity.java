/*
 * Starts the app: it reads the plate asset into two static lists that every screen shares, then
 * swaps one fragment at a time into a single container as the bottom buttons are tapped. Each
 * asset line yields a PlateRecord and a MapInfo built from the same fields. Taps in the list reach
 * the handler, which looks the code up in mapData and opens the map on that item. Settings must be
 * reset before the first screen is built, since both the screen index and the map index are read
 * back from them.
 */
package eu.valriza.education.plnumberplate;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import eu.valriza.education.plnumberplate.map.MapBorderList;
import eu.valriza.education.plnumberplate.map.MapInfo;
import eu.valriza.education.plnumberplate.map.MapLabel;
import eu.valriza.education.plnumberplate.map.MapPoint;
import eu.valriza.education.plnumberplate.map.MapShape;
import eu.valriza.education.plnumberplate.map.MapViewport;
import eu.valriza.education.plnumberplate.map.PlateRecord;
import eu.valriza.education.plnumberplate.prefs.SettingsStore;

/**
 * Loads the plate data, shows one of the four screens above the banner and the bottom bar, and
 * opens the map on the plate tapped in the list. The screen shown is opened again at the next
 * start: 0 the list, 1 the map, 2 the info, 3 the apps.
 */
public class MainActivity extends Activity {

    // Loaded once from assets/plates.txt: line n is record n-1 and map item id n.
    public static ArrayList<PlateRecord> plateRecords = null;
    /**
     * Static, so a later activity in the same process reuses both lists; onCreate checks only
     * plateRecords, and loadPlates replaces both together.
     */
    public static ArrayList<MapInfo> mapData = null;

    private SettingsStore settings;
    private AdManager adManager = new AdManager();

    /**
     * Passed to the list and map fragments; the header row, or a code with no matching map item,
     * leaves the screen unchanged.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // what 13: a tap on a list row, obj the MapLabel or null for the header
            if (message.what == 13 && message.obj != null) {
                String code = ((MapLabel) message.obj).getName();
                // Linear search where the first MapInfo with that code wins, so duplicate codes in
                // the asset open the earlier line.
                for (int ii = 0; ii < mapData.size(); ii++) {
                    if (mapData.get(ii).getCode().equals(code)) {
                        // Going through showScreen also stores screen 1, so the next start opens
                        // the map.
                        showScreen(1, new PlateViewFragment(mapData.get(ii).getId(), handler));
                        break;
                    }
                }
            }
            // Every message is reported as handled, whatever its what value.
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The numeric setters write only keys that exist, so they are created before any screen.
        settings = new SettingsStore(this);
        settings.resetPreferences(false);

        // Loaded once per process; a rotation or restart of the activity reuses the static lists.
        if (plateRecords == null) {
            loadPlates();
        }

        bindScreenButton(R.id.am_btn_list, 0);
        bindScreenButton(R.id.am_btn_map, 1);
        bindScreenButton(R.id.am_btn_info, 2);
        bindScreenButton(R.id.am_btn_apps, 3);

        // The interstitial set up here is offered again on every bottom-button tap through
        // tryShowInterstitial.
        if (adManager.isAdsEnabled()) {
            adManager.loadBanner(this, (LinearLayout) findViewById(R.id.am_ll_ads));
            adManager.initInterstitial(this);
        }

        // A stored value outside 1 to 3 falls to the default case of createScreen, so 0 or an
        // unknown number opens the list.
        int screen = settings.getIntPreference(SettingsStore.fragmentActualKey);
        showScreen(screen, createScreen(screen));
    }

    private void bindScreenButton(int buttonId, final int screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tried before every switch, including a tap on the screen already shown.
                adManager.tryShowInterstitial(false);
                showScreen(screen, createScreen(screen));
            }
        });
    }

    private Fragment createScreen(int screen) {
        switch (screen) {
            // The map reopens on the item index last stored in settings.
            case 1: return new PlateViewFragment(settings.getIntPreference(SettingsStore.mapIndexActualKey), handler);
            case 2: return new InfoFragment();
            case 3: return new AppsFragment();
            default: return new CountryListFragment(handler);
        }
    }

    private void showScreen(int screen, Fragment fragment) {
        // The index is stored before the commit, so onCreate restores the screen chosen here at
        // the next start.
        settings.setIntPreference(SettingsStore.fragmentActualKey, screen);
        // replace drops the current fragment, so each switch shows a freshly built one.
        getFragmentManager().beginTransaction().replace(R.id.am_fl_container, fragment).commit();
    }

    // Each line: code;title;district;province;capital;status;x;y;colour;points, the points as
    // space-separated x,y pairs. Status 1 (the country's outline) gives level 1, the others 2.
    private void loadPlates() {
        ArrayList<PlateRecord> records = new ArrayList<PlateRecord>();
        ArrayList<MapInfo> maps = new ArrayList<MapInfo>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("plates.txt"), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                // split drops trailing empty fields, and a line must reach field 9, the points, or
                // the parse throws.
                String[] fields = line.split(";");
                int status = Integer.parseInt(fields[5]);
                int x = Integer.parseInt(fields[6]);
                int y = Integer.parseInt(fields[7]);
                records.add(new PlateRecord(fields[0], fields[1], fields[2], fields[3], fields[4], status, x, y));

                ArrayList<MapPoint> points = new ArrayList<MapPoint>();
                // Example: "3,4 10,2" gives the points (3,4) and (10,2), whose extent of 3 to 10
                // by 2 to 4 becomes both the shape and the viewport.
                for (String pair : fields[9].split(" ")) {
                    String[] xy = pair.split(",");
                    points.add(new MapPoint(Float.parseFloat(xy[0]), Float.parseFloat(xy[1])));
                }
                MapShape shape = new MapShape(points, x, y);
                ArrayList<MapBorderList> borders = new ArrayList<MapBorderList>();
                borders.add(new MapBorderList(points));
                ArrayList<MapShape> shapes = new ArrayList<MapShape>();
                shapes.add(shape);

                // maps.size()+1 numbers the items from 1 in file order.
                maps.add(new MapInfo(maps.size() + 1, fields[1], fields[4], "", status == 1 ? 1 : 2, fields[0],
                        fields[2], fields[3], points.size(), 50, 100, fields[8], borders, shapes, borders, shapes,
                        new MapPoint(x, y), new MapViewport(shape.minX, shape.minY, shape.maxX, shape.maxY), 0));
            }
            reader.close();
        } catch (Exception ex) {
        }
        // Any exception from opening the asset or parsing a line ends the loop; the lists
        // published hold the lines read so far, and they are empty if the file never opened.
        plateRecords = records;
        mapData = maps;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner follows the lifecycle: it reloads on resume and pauses on pause.
        adManager.reloadBanner();
    }

    @Override
    protected void onPause() {
        super.onPause();
        adManager.pauseBanner();
    }

    @Override
    protected void onDestroy() {
        // The ad manager is released before the activity's own teardown in super.onDestroy.
        adManager.destroy();
        super.onDestroy();
    }
}
