/*
 * Drives the map view both through MainActivity and on its own, and checks the map model classes
 * directly. Taps, drags and pinches are built as MotionEvents and dispatched to the view. Frames
 * come from calling onDraw on a Canvas that records texts instead of painting them, so tests
 * assert on labels and panel lines while reading fill colours from the bitmap. Scale changes land
 * asynchronously, so those tests create the view's surface through its callback, poll with
 * awaitScale and destroy the surface in finally. The rest covers MapInfo hit tests, MapScene
 * transforms and a Parcel round trip.
 */
package eu.valriza.education.plnumberplate.map;

import static eu.valriza.education.plnumberplate.MainActivityTest.idle;
import static eu.valriza.education.plnumberplate.MainActivityTest.screen;
import static eu.valriza.education.plnumberplate.MainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import eu.valriza.education.plnumberplate.MainActivity;
import eu.valriza.education.plnumberplate.PlateViewFragment;
import eu.valriza.education.plnumberplate.R;
import eu.valriza.education.plnumberplate.prefs.SettingsStore;

// real text metrics: the panel shrinks its texts until they fit
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlateViewTest {

    @Before
    public void freshData() {
        // The data is static, so without this the marks and moves made by one test would show in
        // the next.
        MainActivity.plateRecords = null;
    }

    /**
     * Opens the map from the bottom bar and returns the view that the fragment holds.
     */
    private static PlateView openMap(MainActivity activity) {
        activity.findViewById(R.id.am_btn_map).performClick();
        idle();
        return ((PlateViewFragment) screen(activity)).plateView;
    }

    private static void touch(PlateView view, int action, float... xy) {
        // Each x,y pair is one pointer whose id is its index; a trailing odd value is dropped by
        // the integer division.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // dispatchTouchEvent sends the event through the view's normal touch handling, as a finger
        // would; down time and event time are the same instant.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0));
    }

    private static void tap(PlateView view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    // one frame, its texts left out of the picture and listed with where they were drawn
    private static Bitmap draw(PlateView view, final List<String> texts) {
        Bitmap frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Neither override calls super, so no text reaches the bitmap and pixel checks see only
        // what is not text.
        Canvas canvas = new Canvas(frame) {
            @Override
            public void drawText(String text, int start, int end, float x, float y, Paint paint) {
                // Plain strings, such as map labels, are logged with their drawing position cut to
                // whole pixels, for example ZS@45,237.
                texts.add(text.substring(start, end) + "@" + (int) x + "," + (int) y);
            }

            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
                // Text drawn through the CharSequence overload, as the panel's is, is logged with
                // no position, so panel checks hold whatever size the panel shrinks it to.
                texts.add(text.subSequence(start, end) + "@panel");
            }
        };
        // onDraw is called directly on the test thread, outside View.draw, so no surface is needed
        // for a frame.
        view.onDraw(canvas);
        return frame;
    }

    private static List<String> drawn(PlateView view) {
        List<String> texts = new ArrayList<>();
        draw(view, texts);
        return texts;
    }

    private static void awaitScale(PlateView view, float expected) throws InterruptedException {
        // Polls every 10 ms for about 5 s at most; the final assert reports the last scale if it
        // never came within 1e-3.
        for (int i = 0; i < 500 && Math.abs(view.getScale() - expected) > 1e-3; i++) {
            Thread.sleep(10);
        }
        assertEquals(expected, view.getScale(), 1e-3);
    }

    @Test
    public void tapMarksAnAreaAndShowsItInThePanelAndTheSeaClearsIt() {
        PlateView map = openMap(start());

        // Poznań's label point, line 4 of plates.txt
        tap(map, 280, 401);
        assertEquals(",4", map.idsOfType(1));
        List<String> texts = drawn(map);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("PO@panel", "Poznań@panel", "wielkopolskie@panel", "100.0%@panel")));

        // panned up, the marked area is filled with its colour darkened to 80%
        map.offsetY = -200f;
        // Moving the view up 200 px brings the tapped point 280,401 to 280,201. Each channel of
        // 0xFF2E7D32 times 0.8, rounded down, gives 0xFF246428: 0x2E is 46 to 36 (0x24), 0x7D is
        // 125 to 100 (0x64), 0x32 is 50 to 40 (0x28).
        assertEquals(0xFF246428, draw(map, new ArrayList<String>()).getPixel(280, 201));

        // A corner of the view hits no area, and that clears the mark.
        tap(map, 3, 3);
        assertEquals("", map.idsOfType(1));
        texts.clear();
        // Unmarked, the same pixel is back to the plain fill.
        assertEquals(0xFF2E7D32, draw(map, texts).getPixel(280, 201));
        assertFalse(texts.contains("wielkopolskie@panel"));
    }

    @Test
    public void zoomControlsAndPinchScaleTheMapWithinItsLimits() throws Exception {
        PlateView map = openMap(start());
        // The view's surface callback from Robolectric's fake holder; calling it by hand plays the
        // system's part in creating and destroying the surface.
        SurfaceHolder.Callback callback = shadowOf(map).getFakeSurfaceHolder().getCallbacks().iterator().next();
        // The first two hit areas are the zoom-in and zoom-out controls, and tapping their centres
        // presses them.
        PlateView.HitArea zoomIn = map.hitAreas.get(0);
        PlateView.HitArea zoomOut = map.hitAreas.get(1);
        assertEquals(2, map.hitAreas.size());

        callback.surfaceCreated(null);
        try {
            tap(map, (zoomIn.left + zoomIn.right) / 2, (zoomIn.top + zoomIn.bottom) / 2);
            // From 1, zoom in gives 1.2 and zoom out then 1.08; each step is awaited because the
            // scale settles asynchronously.
            awaitScale(map, 1.2f);
            tap(map, (zoomOut.left + zoomOut.right) / 2, (zoomOut.top + zoomOut.bottom) / 2);
            awaitScale(map, 1.08f);

            // two fingers spread from 160 to 240 px apart: the second move scales by 240 / 200
            touch(map, MotionEvent.ACTION_DOWN, 80, 200);
            // The pointer index sits above ACTION_POINTER_INDEX_SHIFT, so this is pointer 1 going
            // down while pointer 0 stays at 80,200.
            touch(map, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 80, 200, 240, 200);
            touch(map, MotionEvent.ACTION_MOVE, 60, 200, 260, 200);
            touch(map, MotionEvent.ACTION_MOVE, 40, 200, 280, 200);
            // 1.08 × 1.2 × 1.2 is about 1.5552.
            awaitScale(map, 1.08f * 1.2f * 1.2f);

            // From 11, a zoom-in must end exactly at getMaxScale.
            map.scale = 11f;
            tap(map, (zoomIn.left + zoomIn.right) / 2, (zoomIn.top + zoomIn.bottom) / 2);
            awaitScale(map, map.getMaxScale());
        } finally {
            // Destroying the surface in finally keeps its work from outliving a failed assert.
            callback.surfaceDestroyed(null);
        }
    }

    @Test
    public void dragPansTheMapWithinThePanLimits() {
        PlateView map = openMap(start());

        touch(map, MotionEvent.ACTION_DOWN, 200, 200);
        // At scale 1 the offset follows the finger one to one: 200 to 170 gives -30 on each axis.
        touch(map, MotionEvent.ACTION_MOVE, 170, 170);
        touch(map, MotionEvent.ACTION_UP, 170, 170);
        assertEquals(-30f, map.offsetX, 0f);
        assertEquals(-30f, map.offsetY, 0f);

        // the map's top left corner may not come more than 10 px into the view
        touch(map, MotionEvent.ACTION_DOWN, 100, 100);
        // This drag of +30 on each axis leaves both offsets where the first drag put them.
        touch(map, MotionEvent.ACTION_MOVE, 130, 130);
        touch(map, MotionEvent.ACTION_UP, 130, 130);
        assertEquals(-30f, map.offsetX, 0f);
        assertEquals(-30f, map.offsetY, 0f);
    }

    @Test
    public void pauseKeepsTheViewAndTheMarkedAreaForTheNextMap() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        ((ListView) controller.get().findViewById(R.id.amfl_lv_country_list)).performItemClick(null, 3, 0);
        idle();
        PlateView map = ((PlateViewFragment) screen(controller.get())).plateView;
        map.offsetX = -120f;
        map.offsetY = -80f;
        // The view state is set directly, without gestures, so exact values can be compared after
        // the restart.
        map.scale = 2f;
        map.pivotX = 160f;
        map.pivotY = 170f;
        // Pausing stores the marked ids under mapSelectedTypeKey as the same comma-led string.
        controller.pause();
        assertEquals(",4", new SettingsStore(controller.get()).getStringPreference(SettingsStore.mapSelectedTypeKey, ""));

        // A new activity's map must come back with the saved offsets, scale, pivot and mark.
        PlateView again = ((PlateViewFragment) screen(start())).plateView;
        assertEquals(-120f, again.offsetX, 0f);
        assertEquals(-80f, again.offsetY, 0f);
        assertEquals(2f, again.getScale(), 0f);
        assertEquals(160f, again.pivotX, 0f);
        assertEquals(170f, again.pivotY, 0f);
        assertEquals(",4", again.idsOfType(1));

        // RZ opened from the list after the view was moved: its centre is drawn at the view's centre
        MainActivity activity = (MainActivity) again.getContext();
        activity.findViewById(R.id.am_btn_list).performClick();
        idle();
        ((ListView) activity.findViewById(R.id.amfl_lv_country_list)).performItemClick(null, 13, 0);
        idle();
        PlateView centred = ((PlateViewFragment) screen(activity)).plateView;
        assertEquals(",14", centred.idsOfType(1));
        SurfaceHolder.Callback callback = shadowOf(centred).getFakeSurfaceHolder().getCallbacks().iterator().next();
        callback.surfaceCreated(null);
        try {
            // Opening a row brings its area to the centre at scale 0.5 asynchronously, so the
            // surface is created while awaiting it.
            awaitScale(centred, 0.5f);
        } finally {
            callback.surfaceDestroyed(null);
        }
        centred.applyTransform();
        MapPoint rz = MainActivity.mapData.get(13).getOutline();
        assertEquals(centred.getWidth() / 2f, rz.x, 1f);
        assertEquals(centred.getHeight() / 2f, rz.y, 1f);

        // back from the background the surface is created again; setting the view returns and is applied
        callback.surfaceCreated(null);
        try {
            // setView runs on another thread while the surface exists; if it blocks, join gives up
            // after 2 s with the thread still alive and the next line fails.
            Thread caller = new Thread(() -> centred.setView(5f, 5f, 2f, 0f, 0f, 1));
            caller.start();
            caller.join(2000);
            assertFalse(caller.isAlive());
            awaitScale(centred, 0.5f);
        } finally {
            callback.surfaceDestroyed(null);
        }
    }

    @Test
    public void labelsFollowTheirAreasWhenTheMapIsPanned() {
        PlateView map = openMap(start());
        // Szczecin's label point, line 16 of plates.txt
        assertTrue(drawn(map).contains("ZS@45,237"));

        map.offsetX = 100f;
        map.offsetY = -50f;
        // At scale 1 a label moves by exactly the offset: 45 + 100 = 145 and 237 − 50 = 187.
        assertTrue(drawn(map).contains("ZS@145,187"));
    }

    /**
     * Builds a one-area MapInfo with a square of the given size at left,top for the primary border
     * and shape and at left2,top2 for the secondary ones; each label sits at its square's centre,
     * and the outline point and viewport come from the primary square.
     */
    private static MapInfo square(int id, float left, float top, float size, float left2, float top2) {
        ArrayList<MapPoint> points = new ArrayList<>(Arrays.asList(new MapPoint(left, top), new MapPoint(left + size, top),
                new MapPoint(left + size, top + size), new MapPoint(left, top + size)));
        ArrayList<MapPoint> points2 = new ArrayList<>(Arrays.asList(new MapPoint(left2, top2), new MapPoint(left2 + size, top2),
                new MapPoint(left2 + size, top2 + size), new MapPoint(left2, top2 + size)));
        MapShape shape = new MapShape(points, left + size / 2, top + size / 2);
        MapShape shape2 = new MapShape(points2, left2 + size / 2, top2 + size / 2);
        return new MapInfo(id, "title", "capital", "", 2, "CODE", "header", "footer", 4, 50, 100, "#336699",
                new ArrayList<>(Arrays.asList(new MapBorderList(points))), new ArrayList<>(Arrays.asList(shape)),
                new ArrayList<>(Arrays.asList(new MapBorderList(points2))), new ArrayList<>(Arrays.asList(shape2)),
                new MapPoint(left + size / 2, top + size / 2), new MapViewport(left, top, left + size, top + size), 0);
    }

    @Test
    public void sceneWiderThanHalfTheViewIsHitOnItsDetailLayerAndItsFirstAreaShowsInThePanel() {
        MainActivity activity = start();
        // Primary square x 200–260, y 20–80; secondary square x 0–60, y 200–260.
        MapInfo first = square(1, 200, 20, 60, 0, 200);
        // A second entry with no borders or shapes, so only the first entry can be hit.
        MapInfo tki = new MapInfo(2, "TKI", "", "", 1, "", "", "", 0, 50, 100, "", new ArrayList<MapBorderList>(), new ArrayList<MapShape>(),
                new ArrayList<MapBorderList>(), new ArrayList<MapShape>(), new MapPoint(0, 0), new MapViewport(0, 0, 0, 0), 0);
        PlateView map = new PlateView(activity, new ArrayList<>(Arrays.asList(first, tki)), "s", 1f, 0f, 0f, 0, false, 1, 0f, 0f);
        // Built outside any layout, so it is measured and laid out by hand at 320 × 480 before it
        // is drawn or touched.
        map.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        map.layout(0, 0, 320, 480);
        // Drawn once before the tap; these texts are not checked.
        drawn(map);

        // the scene reaches x 260 of 320: the primary borders are hit
        tap(map, 230, 50);
        // 230,50 lies inside the primary square and outside the secondary one, so a mark of id 1
        // shows the primary borders were tested.
        assertEquals(",1", map.idsOfType(1));
        assertTrue(drawn(map).containsAll(Arrays.asList("CODE@panel", "header@panel", "footer@panel", "capital@panel")));
    }

    @Test
    public void hitTestFindsPointsInsideTheBordersOfTheGivenStyle() {
        // Primary square x 10–20, y 20–30; secondary square x 40–50, y 40–50.
        MapInfo info = square(7, 10, 20, 10, 40, 40);

        // Style 1 tests the primary borders, style 2 the secondary ones, and style 3 neither,
        // which gives 0.
        assertEquals(7, info.hitTestId(1, 15, 25));
        assertEquals(0, info.hitTestId(1, 25, 25));
        assertEquals(0, info.hitTestId(2, 15, 25));
        assertEquals(7, info.hitTestId(2, 45, 45));
        assertEquals(0, info.hitTestId(3, 15, 25));
        // The corner 20,30 lies on the border and counts as inside; one pixel further right does
        // not.
        assertTrue(info.containsPoint(20, 30));
        assertFalse(info.containsPoint(21, 30));
    }

    @Test
    public void sceneTransformsRebuildFromTheOriginAndRestoreIt() {
        MapInfo info = square(1, 10, 20, 10, 40, 40);
        MapScene scene = new MapScene(null, 100, 100);
        scene.setMaps(new ArrayList<>(Arrays.asList(info)));
        // After computeBounds the scene's max x is the primary square's right edge, 20.
        scene.computeBounds("s");
        assertEquals(20f, scene.getMaxX(), 0f);
        MapPoint corner = info.getPrimaryBorders().get(0).points.get(0);

        // Each call starts from the original points, so two shifts by 5,−5 give 15,15 rather than
        // 20,10; the outline's 15 becomes 20 and max x 25.
        scene.translateFromOriginal(1, 5, -5);
        scene.translateFromOriginal(1, 5, -5);
        assertEquals(15f, corner.x, 0f);
        assertEquals(15f, corner.y, 0f);
        assertEquals(20f, info.getOutline().x, 0f);
        assertEquals(25f, scene.getMaxX(), 0f);

        // Scaling works on the current, shifted points: 15 × 2 = 30, and max x 25 × 2 = 50.
        scene.scaleAll(1, 2);
        assertEquals(30f, corner.x, 0f);
        assertEquals(30f, corner.y, 0f);
        assertEquals(30f, info.getBounds().minX, 0f);
        assertEquals(50f, scene.getMaxX(), 0f);
        // the secondary borders are not moved by style 1
        assertEquals(40f, info.getSecondaryBorders().get(0).points.get(0).x, 0f);

        // Restoring brings back the points, the outline and the scene extent from before any
        // transform.
        scene.restoreOriginal(1);
        assertEquals(10f, corner.x, 0f);
        assertEquals(20f, corner.y, 0f);
        assertEquals(15f, info.getOutline().x, 0f);
        assertEquals(20f, scene.getMaxX(), 0f);
    }

    @Test
    public void mapInfoSurvivesAParcel() {
        MapInfo info = square(3, 10, 20, 10, 40, 40);
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // The parcel is rewound so that reading starts at the first value written.
        parcel.setDataPosition(0);
        // The copy is checked on stored and derived values alike: secondary label 40 + 10 / 2 =
        // 45, outline centre y 20 + 10 / 2 = 25, origin max y 20 + 10 = 30.
        MapInfo copy = MapInfo.CREATOR.createFromParcel(parcel);

        assertEquals(3, copy.getId());
        assertEquals("CODE", copy.getCode());
        assertEquals("capital", copy.getShortTitle());
        assertEquals(0.5f, copy.getScaleX(), 0f);
        assertEquals(info.getColor(), copy.getColor());
        assertEquals(20f, copy.getPrimaryBorders().get(0).points.get(2).x, 0f);
        assertEquals(50f, copy.getSecondaryBorders().get(0).points.get(2).y, 0f);
        // The corners run (10,20), (20,20), (20,30), (10,30), so index 1 is the first corner at
        // the greatest x, 20.
        assertEquals(1, copy.getPrimaryShapes().get(0).maxXIndex);
        assertEquals(45f, copy.getSecondaryShapes().get(0).labelX, 0f);
        assertEquals(25f, copy.getOutline().centerY, 0f);
        assertEquals(30f, copy.getBounds().originMaxY, 0f);
        // A hit on the copy shows that its border points came through intact.
        assertEquals(3, copy.hitTestId(1, 15, 25));
    }
}
