/*
 * Shows a pannable, zoomable map of regions held in a MapScene, lets the user tap a region to mark
 * and select it, and draws everything on a SurfaceView from a background thread. The touch
 * listener hit-tests the on-screen controls first and then the map items on down. On up it decides
 * whether the gesture was a tap, and on move it pans or reports pinch zoom to the
 * MapSelectionListener. The RenderThread loops while the surface exists, applies any pending zoom
 * or recentre, and redraws through onDraw and drawMap. It skips a frame when pan, zoom and
 * selection still match the snapshot that drawMap took on the last frame. The offset, scale, pivot
 * and selection fields are written from the UI thread and read by the render thread.
 */
package eu.valriza.education.plnumberplate.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Shader;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;

import eu.valriza.education.plnumberplate.R;
import eu.valriza.education.plnumberplate.tools.AppUtils;
import eu.valriza.education.plnumberplate.tools.TimeUtils;

/**
 * SurfaceView whose map drawing runs on its own RenderThread rather than through the normal
 * invalidate cycle.
 */
public class PlateView extends SurfaceView {
    private Context context;
    private RenderThread renderThread;
    private SurfaceHolder holder;
    private MapScene scene;
    /**
     * Position of the previous down or move event; each move computes its pan delta from it.
     */
    private PointF lastPoint = new PointF();
    /**
     * Down position; up and move measure their distance from it to tell a tap or a pan from a
     * small jitter.
     */
    private PointF tapOrigin = new PointF();
    private PointF currentPoint = new PointF();
    /**
     * Time of the last down; a tap must end within 600 ms of it.
     */
    private long touchDownTime;
    /**
     * Frames drawn so far; while it is 0 the render thread draws even when nothing has changed, so
     * clearHitAreas and refresh reset it to force a frame.
     */
    private long frameCount = 0L;
    private ScaleGestureDetector scaleDetector;
    /**
     * Id returned by the hit test on down, 0 when no map item was hit; drawMap draws the item
     * whose id equals it as pressed.
     */
    private int hitPart = 0;
    /**
     * Map item found under the finger on down; it is cleared again at the end of every up.
     */
    private MapInfo hitInfo = null;
    /**
     * Snapshot values taken by drawMap each frame; the render thread compares them with the live
     * fields to decide whether to redraw.
     */
    private int prevHitPart = 0;
    /**
     * Id of the item selected with INITIAL_TYPE, 0 for none; drawMap looks it up to fill the info
     * panel.
     */
    private int selectedId = 0;
    /**
     * Id of the item most recently marked by a tap, 0 for none; the render thread recentres on it
     * after setView.
     */
    private int activeId = 0;
    private int prevActiveId = 0;
    /**
     * Id of the control under the down point, 0 when the down was not on a control; while it is
     * non-zero, panning and map hit tests are skipped.
     */
    private int hitAreaId = 0;
    /**
     * On-screen controls added by addControl, drawn by drawHitAreas and tested before the map on
     * every down.
     */
    public ArrayList<HitArea> hitAreas = new ArrayList<>();
    private int littleWidth;
    private int littleHeight;
    /**
     * Pixel text size shared by map labels and the marked-count text.
     */
    private int textSize;
    /**
     * 1 draws a black background with filled regions; any other value draws a white background
     * with outlined regions.
     */
    private int theme = 0;
    /**
     * Set by setView and consumed once by the render thread, which then recentres on the active
     * item.
     */
    private boolean needsRecenter = false;
    /**
     * Mark value for the primary selection; only items marked with it count towards the info panel
     * and are drawn darkened.
     */
    public static int INITIAL_TYPE = 1;
    /**
     * Mark given to tapped items; when it equals INITIAL_TYPE, the tapped item also becomes
     * selectedId.
     */
    public int selectedType;
    public int prevSelectedType;
    /**
     * View point about which scaling is applied; applyTransform scales the scene around it before
     * adding the pan offset.
     */
    public float pivotX;
    public float pivotY;
    /**
     * True between onScaleBegin and onScaleEnd; while it holds, the render thread draws even if
     * the pivot moved.
     */
    public boolean scaling;
    /**
     * Pan translation in view pixels, added after scaling.
     */
    public float offsetX;
    public float offsetY;
    /**
     * Transform used for the last frame, copied by drawMap; adjustOffsets needs it to map the
     * pivot back into scene coordinates.
     */
    private float prevOffsetX;
    private float prevOffsetY;
    public float scale;
    private float prevScale;
    private float prevPivotX;
    private float prevPivotY;
    /**
     * Scale at or above which the primary layer is drawn when no TKI item exists; it also takes
     * part in the stroke-width choice.
     */
    private float detailScale;
    private float strokeScale;
    /**
     * Finger movement since the previous move event, applied to the offsets when panning.
     */
    private float deltaX;
    private float deltaY;
    /**
     * X of the first move event seen with two or more pointers, 0 when no pinch is under way; a
     * non-zero value stops panning and makes adjustOffsets correct the offsets.
     */
    private float pinchStartX;
    /**
     * Bounds that zoomBy clamps the target scale to.
     */
    private float minScale;
    private float maxScale;
    /**
     * Last per-event scale factor from the gesture detector; it is reported to the listener and is
     * not applied to scale in this class.
     */
    private float pinchFactor;
    /**
     * Set by zoomBy when a zoom is queued; the render thread applies targetScale and targetPivot
     * in one step and clears it.
     */
    private boolean zoomAnimating;
    private float targetPivotX;
    private float targetPivotY;
    private float targetScale;
    private MapInfo primarySelection;
    /**
     * Set by a move with two or more pointers; the render thread clears it on every loop.
     */
    private boolean pinching;
    /**
     * 1 draws and hit-tests the primary shapes and 2 the secondary ones; drawMap picks the value
     * for each frame.
     */
    private int layerMode;
    private MapSelectionListener selectionListener;
    /**
     * Time of the last zoomBy call, used by its checkDelay rule.
     */
    private long lastZoomTime;

    /**
     * Builds the scene from maps, optionally marks the item with initialId, and, unless
     * basicSetupOnly is set, wires the gesture detector, the surface callbacks and the touch
     * listener. With basicSetupOnly, renderThread, holder and scaleDetector stay null.
     */
    public PlateView(Context context, ArrayList<MapInfo> maps, String focusTitle, float initialScale, float offsetX, float offsetY, int initialId, boolean basicSetupOnly, int initialTheme, float pivotX, float pivotY) {
        super(context);
        // These defaults are set first; scale, offsets, pivot and theme are then overwritten from
        // the parameters inside the try.
        this.selectedType = INITIAL_TYPE;
        this.prevSelectedType = this.selectedType;
        this.pivotX = 0.0F;
        this.pivotY = 0.0F;
        this.scaling = false;
        this.offsetX = 0.0F;
        this.offsetY = 0.0F;
        this.prevOffsetX = 0.0F;
        this.prevOffsetY = 0.0F;
        this.prevScale = 1.0F;
        this.prevPivotX = 0.0F;
        this.prevPivotY = 0.0F;
        this.detailScale = 0.5F;
        this.strokeScale = 4.1F;
        this.deltaX = 0.0F;
        this.deltaY = 0.0F;
        this.pinchStartX = 0.0F;
        this.minScale = 0.02F;
        this.maxScale = 12.0F;
        this.scale = 1.0F;
        this.pinchFactor = 1.0F;
        this.zoomAnimating = false;
        this.targetPivotX = 0.0F;
        this.targetPivotY = 0.0F;
        this.targetScale = 0.0F;
        this.pinching = false;
        this.layerMode = 1;
        this.selectionListener = null;

        // An exception anywhere below is swallowed, leaving the remaining fields at the defaults
        // set above.
        try {
            this.context = context;
            this.scale = initialScale;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.theme = initialTheme;
            this.pivotX = pivotX;
            this.pivotY = pivotY;
            // The previous pivot is made equal to the pivot, so the render thread's pivot-change
            // check lets the first frame through.
            this.prevPivotX = this.pivotX;
            this.prevPivotY = this.pivotY;
            this.lastZoomTime = TimeUtils.currentTimeMillis();
            context.getResources().getDimensionPixelSize(R.dimen.bitmap_density_little_width_v1);
            context.getResources().getDimensionPixelSize(R.dimen.bitmap_density_little_height_v1);
            int littleWidthPx = context.getResources().getDimensionPixelSize(R.dimen.bitmap_density_little_width_v2);
            int littleHeightPx = context.getResources().getDimensionPixelSize(R.dimen.bitmap_density_little_height_v2);
            context.getResources().getDimensionPixelSize(R.dimen.bitmap_density_margin);
            int textSizePx = context.getResources().getDimensionPixelSize(R.dimen.text_size_v2);
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

            // Converts pixels to density-independent units: 96 px at density 3.0 gives 32.
            this.littleWidth = (int) (littleWidthPx / displayMetrics.density);
            this.littleHeight = (int) (littleHeightPx / displayMetrics.density);
            this.textSize = textSizePx;

            if (!basicSetupOnly) {
                // The detector exists only for the full setup; the touch listener, which is also
                // only installed then, calls it unconditionally.
                this.scaleDetector = new ScaleGestureDetector(context, new PlateView.ScaleListener());
            }

            BitmapCache.getInstance();
            int screenWidth = displayMetrics.widthPixels;
            int screenHeight = displayMetrics.heightPixels;
            // The scene is sized to the whole display in pixels, not to the measured size of this
            // view.
            this.scene = new MapScene(context, screenWidth, screenHeight);
            this.scene.setMaps(maps);
            this.scene.computeBounds(focusTitle);

            // Marks the map with initialId as active. selectedType still equals INITIAL_TYPE at
            // this point, so it also becomes the selected map and gets the mark INITIAL_TYPE. Only
            // the first match is used.
            if (initialId != 0) {
                // renderThread is still null here, so clearSelection only resets marks and ids.
                this.clearSelection(0);

                for (int i = 0; i < this.scene.maps.size(); ++i) {
                    MapInfo mapInfo = this.scene.maps.get(i);
                    if (mapInfo.getId() == initialId) {
                        this.activeId = mapInfo.getId();
                        if (this.selectedType == INITIAL_TYPE) {
                            this.selectedId = mapInfo.getId();
                            mapInfo.setMark(INITIAL_TYPE);
                        }
                        break;
                    }
                }
            }

            if (!basicSetupOnly) {
                // The thread is created here but only started in surfaceCreated.
                this.renderThread = new RenderThread(this.getHolder(), this);
                this.holder = this.getHolder();
                this.holder.addCallback(new SurfaceHolder.Callback() {
                    @SuppressLint("WrongCall")
                    @Override
                    public void surfaceCreated(SurfaceHolder holder) {
                        // A thread starts only once, so a surface created again gets a new one.
                        if (PlateView.this.renderThread.getState() != Thread.State.NEW) {
                            PlateView.this.renderThread = new RenderThread(PlateView.this.getHolder(), PlateView.this);
                        }
                        PlateView.this.renderThread.setRunning(true);
                        PlateView.this.renderThread.setLastActivity(TimeUtils.currentTimeMillis());
                        PlateView.this.renderThread.start();
                    }

                    @Override
                    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder holder) {
                        // Stops the loop, then waits up to one second per attempt and keeps
                        // retrying until join returns without throwing.
                        PlateView.this.renderThread.setRunning(false);
                        boolean retry = true;

                        while (retry) {
                            try {
                                PlateView.this.renderThread.join(1000L);
                                retry = false;
                            } catch (Exception ignored) {
                            }
                        }
                    }
                });
                // Every event is consumed; up and move rely on the state that down stored in
                // tapOrigin, hitInfo, hitAreaId and touchDownTime.
                this.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // The detector sees each event first, so scaling and pinchFactor are
                        // current before the switch reads them.
                        PlateView.this.scaleDetector.onTouchEvent(event);

                        try {
                            // Only the first pointer's coordinates are used for taps, hit tests
                            // and panning.
                            PointF point = new PointF(event.getX(0), event.getY(0));
                            // The mask keeps only the action code, so down, up and move count
                            // whatever pointer caused them. Other actions fall through to the
                            // activity update below.
                            int eventAction = event.getAction() & MotionEvent.ACTION_MASK;
                            HitArea hitArea;
                            int i;
                            int hpId;
                            int subtitleHitId;
                            MapInfo subtitleInfo;
                            MapInfo mapInfo;
                            int typeChange;
                            switch (eventAction) {
                                case MotionEvent.ACTION_DOWN:
                                    // Clears the previous gesture's map hit; hitAreaId was already
                                    // reset on the last up.
                                    PlateView.this.hitPart = 0;
                                    PlateView.this.hitInfo = null;
                                    PlateView.this.lastPoint.set(point.x, point.y);
                                    PlateView.this.tapOrigin.set(PlateView.this.lastPoint.x, PlateView.this.lastPoint.y);

                                    // Controls take priority: the first area whose edges strictly
                                    // enclose the point wins, and its id blocks map hit testing
                                    // and panning.
                                    for (i = 0; i < PlateView.this.hitAreas.size(); ++i) {
                                        hitArea = PlateView.this.hitAreas.get(i);
                                        if (point.x > hitArea.left && point.x < hitArea.right && point.y > hitArea.top && point.y < hitArea.bottom) {
                                            PlateView.this.hitAreaId = hitArea.id;
                                            break;
                                        }
                                    }

                                    if (PlateView.this.hitAreaId == 0) {
                                        // Tests the map items in list order and stops at the first
                                        // one whose hit test returns a positive id; level 1 items
                                        // are never hit.
                                        for (i = 0; i < PlateView.this.scene.maps.size() && PlateView.this.hitPart == 0; ++i) {
                                            mapInfo = PlateView.this.scene.maps.get(i);
                                            if (mapInfo.getLevel() != 1 && mapInfo.containsPoint(point.x, point.y)) {
                                                hpId = mapInfo.hitTestId(PlateView.this.layerMode, point.x, point.y);
                                                if (hpId > 0) {
                                                    // If the item names a subtitle, the item with that
                                                    // title is tested at the same point and wins if it
                                                    // is also hit; otherwise the outer item is used.
                                                    if (!mapInfo.getSubtitle().equals("")) {
                                                        subtitleInfo = PlateView.this.findByTitle(mapInfo.getSubtitle());
                                                        subtitleHitId = subtitleInfo.hitTestId(PlateView.this.layerMode, point.x, point.y);
                                                        if (subtitleHitId > 0) {
                                                            PlateView.this.hitInfo = subtitleInfo;
                                                            PlateView.this.hitPart = subtitleHitId;
                                                        }
                                                    }

                                                    if (PlateView.this.hitInfo == null) {
                                                        PlateView.this.hitInfo = mapInfo;
                                                        PlateView.this.hitPart = hpId;
                                                    }
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                    // Start time of the tap window checked on up.
                                    PlateView.this.touchDownTime = TimeUtils.currentTimeMillis();
                                    break;
                                case MotionEvent.ACTION_UP:
                                    // A tap must stay under 20 px on each axis and last under 600
                                    // ms; for example, down at (100, 100), up at (115, 90) after
                                    // 300 ms counts, while up at (125, 100) does not.
                                    int dxUp = (int) Math.abs(point.x - PlateView.this.tapOrigin.x);
                                    int dyUp = (int) Math.abs(point.y - PlateView.this.tapOrigin.y);
                                    long touchUpMs = TimeUtils.currentTimeMillis() - PlateView.this.touchDownTime;
                                    boolean click = dxUp < 20 && dyUp < 20 && touchUpMs < 600L;
                                    if (click) {
                                        // Each tap starts from no selection: every mark and the
                                        // active and selected ids are cleared before the tapped
                                        // item is handled.
                                        PlateView.this.clearSelection(0);
                                        if (PlateView.this.hitInfo != null && PlateView.this.hitPart != 0) {
                                            // A tap on a map item while selectedType is 0 restores
                                            // INITIAL_TYPE, so the mark given below is non-zero.
                                            if (PlateView.this.hitAreaId == 0 && PlateView.this.selectedType == 0) {
                                                PlateView.this.selectedType = PlateView.INITIAL_TYPE;
                                            }

                                            if (PlateView.this.activeId != 0 && (PlateView.this.activeId <= 0 || PlateView.this.activeId == PlateView.this.hitInfo.getId()) && (PlateView.this.activeId <= 0 || PlateView.this.hitInfo.getMark() == PlateView.this.selectedType) || PlateView.this.hitInfo.getMark() != 0) {
                                                PlateView.this.activeId = 0;
                                                if (PlateView.this.selectedType == PlateView.INITIAL_TYPE) {
                                                    PlateView.this.selectedId = 0;
                                                    PlateView.this.primarySelection = null;
                                                }

                                                PlateView.this.hitInfo.setMark(0);
                                                PlateView.this.hitInfo = null;
                                            } else {
                                                // The tapped item becomes active and gets the
                                                // current selectedType as its mark; with
                                                // INITIAL_TYPE it also becomes the selected item
                                                // that the info panel shows.
                                                PlateView.this.activeId = PlateView.this.hitInfo.getId();
                                                if (PlateView.this.selectedType == PlateView.INITIAL_TYPE) {
                                                    PlateView.this.selectedId = PlateView.this.hitInfo.getId();
                                                    PlateView.this.primarySelection = PlateView.this.hitInfo;
                                                }

                                                PlateView.this.hitInfo.setMark(PlateView.this.selectedType);
                                            }
                                        } else if (PlateView.this.activeId > 0 && PlateView.this.hitAreaId == 0) {
                                            PlateView.this.activeId = 0;
                                            PlateView.this.selectedId = 0;
                                            PlateView.this.primarySelection = null;
                                        }

                                        // The listener gets the tapped item (null when no map item
                                        // was hit) and hitAreaId, so a tap on a zoom control
                                        // reaches it with the control's id.
                                        v.performClick();
                                        PlateView.this.selectionListener.onMapSelected(PlateView.this.hitInfo, PlateView.this.hitAreaId, false, true, PlateView.this.pinchFactor);
                                    }

                                    // These are reset after every up, tap or not, so the next
                                    // gesture starts with no pinch, no map hit and no control.
                                    PlateView.this.pinchStartX = 0.0F;
                                    PlateView.this.hitPart = 0;
                                    PlateView.this.hitInfo = null;
                                    PlateView.this.hitAreaId = 0;
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    PlateView.this.currentPoint.set(point.x, point.y);
                                    // The distance is measured from the down point, not from the
                                    // previous move.
                                    int dxMove = (int) Math.abs(point.x - PlateView.this.tapOrigin.x);
                                    int dyMove = (int) Math.abs(point.y - PlateView.this.tapOrigin.y);
                                    // Panning starts only once the finger is more than 20 px from
                                    // the down point on an axis, and never while a hit area is held.
                                    boolean nearDown = dxMove <= 20 && dyMove <= 20;
                                    if (PlateView.this.hitAreaId == 0 && !nearDown) {
                                        if (!PlateView.this.pinching) {
                                            // A single pointer after a pinch resets the pinch and
                                            // zeroes the delta, so the jump left by the lifted
                                            // finger is not panned.
                                            if (event.getPointerCount() == 1 && PlateView.this.pinchStartX != 0.0F) {
                                                PlateView.this.pinchStartX = 0.0F;
                                                PlateView.this.deltaX = 0.0F;
                                                PlateView.this.deltaY = 0.0F;
                                            } else if (event.getPointerCount() >= 2 && PlateView.this.pinchStartX == 0.0F) {
                                                PlateView.this.deltaX = PlateView.this.currentPoint.x - PlateView.this.lastPoint.x;
                                                PlateView.this.deltaY = PlateView.this.currentPoint.y - PlateView.this.lastPoint.y;
                                            } else {
                                                PlateView.this.deltaX = PlateView.this.currentPoint.x - PlateView.this.lastPoint.x;
                                                PlateView.this.deltaY = PlateView.this.currentPoint.y - PlateView.this.lastPoint.y;
                                            }

                                            // Records where the pinch started; from then on
                                            // panning below is skipped until an up or a
                                            // single-pointer move clears it.
                                            if (event.getPointerCount() >= 2) {
                                                if (PlateView.this.pinchStartX == 0.0F) {
                                                    PlateView.this.pinchStartX = PlateView.this.currentPoint.x;
                                                }

                                                PlateView.this.pinching = true;
                                            }

                                            // Pans each axis only if the scene would still reach
                                            // within 10 px of the opposite view edge. With a view
                                            // 1080 wide and scene maxX 1200, a delta of -50 is
                                            // applied (1150 stays past 1070), but -150 is dropped
                                            // entirely.
                                            if (PlateView.this.pinchStartX == 0.0F) {
                                                if (PlateView.this.deltaX < 0.0F) {
                                                    // getMaxX and getMinX read the scene as transformed
                                                    // for the last frame, so the bound lags by at most
                                                    // one frame.
                                                    if (PlateView.this.getMeasuredWidth() < PlateView.this.scene.getMaxX() + PlateView.this.deltaX + 10.0F) {
                                                        PlateView.this.offsetX += PlateView.this.deltaX;
                                                    }
                                                } else if (PlateView.this.scene.getMinX() + PlateView.this.deltaX - 10.0F < 0.0F) {
                                                    PlateView.this.offsetX += PlateView.this.deltaX;
                                                }

                                                if (PlateView.this.deltaY < 0.0F) {
                                                    if (PlateView.this.getMeasuredHeight() < PlateView.this.scene.getMaxY() + PlateView.this.deltaY + 10.0F) {
                                                        PlateView.this.offsetY += PlateView.this.deltaY;
                                                    }
                                                } else if (PlateView.this.scene.getMinY() + PlateView.this.deltaY - 10.0F < 0.0F) {
                                                    PlateView.this.offsetY += PlateView.this.deltaY;
                                                }
                                            }
                                        }

                                        // Pinch zoom is not applied here; the listener receives
                                        // the direction code and factor and decides what to do,
                                        // for example by calling zoomBy.
                                        if (event.getPointerCount() >= 2) {
                                            // The zoom direction code sent to the listener: 1 when
                                            // the last scale step grew, 2 when it shrank. A factor
                                            // of exactly 1 is never sent.
                                            typeChange = PlateView.this.pinchFactor > 1.0F ? 1 : 3;
                                            if (PlateView.this.pinchFactor < 1.0F) {
                                                typeChange = 2;
                                            }

                                            if (PlateView.this.pinchFactor != 1.0F) {
                                                PlateView.this.selectionListener.onMapSelected(null, typeChange, true, false, PlateView.this.pinchFactor);
                                            }
                                        }
                                    }

                                    // Updated on every move, even when no pan happened, so each
                                    // delta covers one event only.
                                    PlateView.this.lastPoint.set(PlateView.this.currentPoint.x, PlateView.this.currentPoint.y);
                                    break;
                            }
                        } catch (Exception ignored) {
                        }

                        // Any touch marks activity, so the render thread leaves its idle wait and
                        // redraws.
                        PlateView.this.renderThread.setLastActivity(TimeUtils.currentTimeMillis());
                        return true;
                    }
                });
                this.renderThread.setLastActivity(TimeUtils.currentTimeMillis());
            }
        } catch (Exception ignored) {
        }

    }

    private long getInfoWeight(MapInfo info) {
        return 0L;
    }

    /**
     * Draws one frame into canvas: background, layer choice, transform, snapshot of state, region
     * shapes, labels, info panel and controls, in that order. The same canvas is returned.
     */
    private Canvas drawMap(Canvas canvas, boolean wholeScene) {
        int markedCount = 0;
        long weightSum = 0L;
        int selectedIndex = -1;
        String summary = "";

        try {
            if (this.theme == 1) {
                canvas.drawRGB(0, 0, 0);
            } else {
                canvas.drawRGB(255, 255, 255);
            }

            boolean detailLayer;
            // When a TKI item exists, the detail layer is used while the scene's extent is more
            // than half the view width; for example, maxX 700 in a view 1080 wide gives 0.65 and
            // selects layer 1. Otherwise the scale alone decides.
            MapFocus detailFocus = this.findFocusByTitle("TKI");
            if (detailFocus != null) {
                detailLayer = (float) this.getViewWidth(true) / this.getViewWidth(false) > 0.5F;
            } else {
                detailLayer = this.scale >= this.detailScale;
            }

            if (detailLayer) {
                this.layerMode = 1;
            } else {
                this.layerMode = 2;
            }

            // wholeScene draws the scene as it stands, without applying pan and zoom, and sizes the
            // visible area to the scene's maximum coordinates rather than to the view.
            if (!wholeScene) {
                // applyTransform rewrites the scene's points from their originals, so the pan and
                // zoom are recomputed fully each frame rather than piling up.
                this.applyTransform();
            }

            // This snapshot is what the render thread compares against to skip redundant frames,
            // and what adjustOffsets treats as the last drawn transform.
            this.prevOffsetX = this.offsetX;
            this.prevOffsetY = this.offsetY;
            this.prevScale = this.scale;
            this.prevPivotX = this.pivotX;
            this.prevPivotY = this.pivotY;
            this.prevHitPart = this.hitPart;
            this.prevActiveId = this.activeId;
            this.prevSelectedType = this.selectedType;

            // Counts the items marked INITIAL_TYPE and finds the list index of selectedId among
            // them; every item is drawn, marked or not.
            for (int i = 0; i < this.scene.maps.size(); ++i) {
                MapInfo info = this.scene.maps.get(i);
                if (info.getMark() == INITIAL_TYPE) {
                    ++markedCount;
                    if (info.getId() == this.selectedId) {
                        selectedIndex = i;
                    }

                    weightSum += this.getInfoWeight(info);
                }

                this.drawInfoShapes(canvas, info, info.getMark(), info.getId() == this.hitPart, wholeScene);
            }

            // With no selected id, the info panel shows only its bands and the zoom text.
            if (this.selectedId == 0) {
                selectedIndex = -1;
            }

            if (weightSum > 0L) {
                summary = AppUtils.formatCount(weightSum);
            }

            // Labels come in a second pass so that text is drawn above every region's fill.
            for (int i = 0; i < this.scene.maps.size(); ++i) {
                MapInfo info = this.scene.maps.get(i);
                this.drawInfoLabels(canvas, info, wholeScene);
            }

            // The panel and then the controls are drawn last, on top of the map.
            this.drawInfoPanel(canvas, selectedIndex, markedCount, "", "", summary);
            this.drawHitAreas(canvas, markedCount);
        } catch (Exception ignored) {
        }

        return canvas;
    }

    /**
     * Builds a layout for text within maxWidth by maxHeight, multiplying the size by 0.75 while
     * measure returns 0; from 40 the tries are 40, 30, 22.5 and so on.
     */
    private TextLayout fitTextLayout(float initialSize, String text, int maxWidth, int maxHeight) {
        float currentSize = initialSize;
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setTextSize(initialSize);
        TextLayout layout = new TextLayout(paint);
        int measuredHeight = 0;
        do {
            measuredHeight = layout.measure(text, maxWidth, maxHeight);
            if (measuredHeight == 0) {
                currentSize *= 0.75F;
                paint.setTextSize(currentSize);
                layout = new TextLayout(paint);
            }
        } while (measuredHeight == 0);

        return layout;
    }

    /**
     * Draws each control as a translucent rectangle with a border and its icon in the middle,
     * highlighting the one currently held, then draws the marked-item count at the top-left
     * corner.
     */
    private void drawHitAreas(Canvas canvas, int markedCount) {
        // icons on bounds
        Paint brush = new Paint();
        Paint pen = new Paint();
        brush.setStyle(Paint.Style.FILL);
        pen.setStyle(Paint.Style.STROKE);
        pen.setStrokeWidth(2.0F);
        pen.setColor(AppUtils.getColorCompat(context, R.color.colorMapBorder01));
        for (int i = 0; i < this.hitAreas.size(); ++i) {
            HitArea item = hitAreas.get(i);
            Path path = new Path();
            path.moveTo(item.left, item.top);
            path.lineTo(item.right, item.top);
            path.lineTo(item.right, item.bottom);
            path.lineTo(item.left, item.bottom);
            path.lineTo(item.left, item.top);
            // The control under the finger (hitAreaId) gets the first colour; the others get the
            // second.
            if (item.id == this.hitAreaId) {
                brush.setColor(AppUtils.getColorCompat(context, R.color.colorMapOcean01));
            } else {
                brush.setColor(AppUtils.getColorCompat(context, R.color.colorMapOcean02));
            }
            brush.setAlpha(125);
            canvas.drawPath(path, brush);
            canvas.drawPath(path, pen);

            Bitmap iconBitmap = null;
            Paint iconBrush = new Paint();
            if (item.id == 1) {
                iconBitmap = item.icon;
                iconBrush.setAlpha(125);
            }
            if (item.id == 2) {
                iconBitmap = item.icon;
                iconBrush.setAlpha(125);
            }

            // Centres the icon in the area: for left 24, right 120 and an icon 48 wide, x = 72 -
            // 24 = 48.
            canvas.drawBitmap(iconBitmap, (item.left + item.right) / 2 - item.icon.getWidth() / 2, (item.top + item.bottom) / 2 - item.icon.getHeight() / 2, iconBrush);
        }

        if (markedCount >= 1) {
            String countText = "(" + AppUtils.intToString(markedCount) + ")";
            this.drawCenteredText(canvas, countText, 0, 0, this.textSize);
        }
    }

    /**
     * Draws a top band one tenth of the view height, holding the selected item's code on the left
     * and three lines of text on the right, and a bottom band holding the zoom level. With a view
     * 1920 high, the top band is 192 px, the code size 128, the zoom size 96 and the line size 64.
     */
    private void drawInfoPanel(Canvas canvas, int selectedIndex, int markedCount, String ignored1, String ignored2, String weightSummary) {
        try {
            Paint brush = new Paint();
            brush.setStyle(Paint.Style.FILL);
            brush.setColor(AppUtils.getColorCompat(context, R.color.colorMapDesc));
            brush.setAlpha(175);

            int screenWidth = this.getViewWidth(false);
            int infoBoxWidth = screenWidth / 2;
            int screenHeight = this.getViewHeight(false);
            int infoBoxHeight = screenHeight / 10;

            int codeTextSize = screenHeight / 15;
            int zoomTextSize = screenHeight / 20;
            int cityTextSize = screenHeight / 30;

            Paint codeTextPaint = new Paint();
            codeTextPaint.setColor(Color.WHITE);
            codeTextPaint.setAntiAlias(true);
            codeTextPaint.setTextSize(codeTextSize);
            Paint cityTextPaint = new Paint();
            cityTextPaint.setColor(Color.WHITE);
            cityTextPaint.setAntiAlias(true);
            cityTextPaint.setTextSize(cityTextSize - 2);

            Path band = new Path();
            band.moveTo(0, 0);
            band.lineTo(screenWidth, 0);
            band.lineTo(screenWidth, infoBoxHeight);
            band.lineTo(0, infoBoxHeight);
            band.lineTo(0, 0);
            canvas.drawPath(band, brush);

            MapInfo mapInfo;
            // A negative index means no INITIAL_TYPE item is selected, so the top band stays
            // empty.
            if (selectedIndex >= 0) {
                mapInfo = scene.maps.get(selectedIndex);
                fitTextLayout(codeTextSize, mapInfo.getCode(), infoBoxWidth, infoBoxHeight).draw(canvas, 2, 2);
                // The right-hand lines are stacked one text size apart: header at y 2, footer at y
                // 2 + 64 and short title at y 2 + 128 for a line size of 64.
                fitTextLayout(cityTextSize, mapInfo.getHeader(), screenWidth - infoBoxWidth, cityTextSize - 2).draw(canvas, infoBoxWidth + 2, 2 + cityTextSize * 0);
                fitTextLayout(cityTextSize, mapInfo.getFooter(), screenWidth - infoBoxWidth, cityTextSize - 2).draw(canvas, infoBoxWidth + 2, 2 + cityTextSize * 1);
                fitTextLayout(cityTextSize, mapInfo.getShortTitle(), screenWidth - infoBoxWidth, cityTextSize - 2).draw(canvas, infoBoxWidth + 2, 2 + cityTextSize * 2);
            }

            band = new Path();
            band.moveTo(0, screenHeight - codeTextSize);
            band.lineTo(screenWidth, screenHeight - codeTextSize);
            band.lineTo(screenWidth, screenHeight);
            band.lineTo(0, screenHeight);
            band.lineTo(0, screenHeight - codeTextSize);
            canvas.drawPath(band, brush);

            // The scale shown as a percentage with one decimal, such as "50.0%" for a scale of
            // 0.5.
            String zoomText = AppUtils.formatFloat(this.scale * 100.0F, "%.1f") + "%";
            fitTextLayout(zoomTextSize, zoomText, screenWidth - infoBoxWidth, zoomTextSize - 2).draw(canvas, 2, screenHeight + 2 - codeTextSize);
        } catch (Exception ignored) {
        }
    }

    /**
     * Draws every shape of item for the current layer; borderLists and shapeList are parallel
     * lists, so border z is paired with shape z. mark chooses a darker fill and pressed a
     * highlight colour.
     */
    private void drawInfoShapes(Canvas canvas, MapInfo item, int mark, boolean pressed, boolean wholeScene) {
        ArrayList<MapBorderList> borderLists = null;
        ArrayList<MapShape> shapeList = null;
        if (this.layerMode == 1) {
            borderLists = item.getPrimaryBorders();
            shapeList = item.getPrimaryShapes();
        }

        if (this.layerMode == 2) {
            borderLists = item.getSecondaryBorders();
            shapeList = item.getSecondaryShapes();
        }

        for (int z = 0; z < borderLists.size(); ++z) {
            MapBorderList border = borderLists.get(z);
            MapShape shape = shapeList.get(z);
            // Skips a shape whose extreme points, found through the indexes stored in the shape,
            // all lie more than 10 px outside the visible area.
            if (border.points.get(shape.minXIndex).x + 10.0F > 0.0F && border.points.get(shape.minYIndex).y + 10.0F > 0.0F && border.points.get(shape.maxXIndex).x - 10.0F < this.getViewWidth(wholeScene) && border.points.get(shape.maxYIndex).y - 10.0F < this.getViewHeight(wholeScene)) {
                int penColor = AppUtils.getColorCompat(context, R.color.colorMapBorder02);
                Paint brush = new Paint();
                Paint pen = new Paint();
                int brushColor = 0;
                if (this.theme == 1) {
                    brush.setStyle(Paint.Style.FILL);
                    pen.setStyle(Paint.Style.STROKE);
                    // The stroke grows with the zoom: above a scale of 4.1 it is 1 × scale,
                    // otherwise 2 × scale, so a scale of 5 gives 5 px and a scale of 2 gives 4 px.
                    pen.setStrokeWidth((this.scale > this.detailScale) && (this.scale > this.strokeScale) ? 1.0F * this.scale : 2.0F * this.scale);

                    // An item colour of 0 means none is set, and the theme's dark primary colour
                    // is used instead.
                    if (item.getColor() != 0) {
                        brushColor = item.getColor();

                    } else {
                        brushColor = AppUtils.getColorCompat(context, R.color.colorPrimaryDark);
                    }
                    // Items marked with INITIAL_TYPE are drawn in the colour chosen above darkened
                    // to 80%. A pressed item overrides that.
                    if ((mark > 0) && (mark == INITIAL_TYPE)) {
                        brushColor = AppUtils.scaleColor(brushColor, 0.8);
                    }

                    if (pressed) {
                        brushColor = AppUtils.getColorCompat(context, R.color.colorItemBorderPressedType01);
                        if (this.selectedType == INITIAL_TYPE) {
                            brushColor = AppUtils.getColorCompat(context, R.color.colorItemBorderPressedType01);
                        }
                    }
                } else {
                    brush.setColor(Color.BLACK);
                    brush.setStyle(Paint.Style.STROKE);
                    brush.setStrokeWidth(1.0F * this.scale);
                    brushColor = AppUtils.getColorCompat(context, R.color.colorListDivider);
                }
                brush.setColor(brushColor);
                pen.setColor(penColor);
                Path path = new Path();
                path.moveTo(border.points.get(0).x, border.points.get(0).y);

                for (int i = 1; i < border.points.size(); ++i) {
                    path.lineTo(border.points.get(i).x, border.points.get(i).y);
                }

                // Closes the outline explicitly when the last point differs from the first.
                if (border.points.get(0).x != border.points.get(border.points.size() - 1).x || border.points.get(0).y != border.points.get(border.points.size() - 1).y) {
                    path.lineTo(border.points.get(0).x, border.points.get(0).y);
                }

                // Level 2 regions are filled with the brush; level 1 regions are filled with a
                // vertical gradient over the view height; every region then gets the pen outline.
                if (item.getLevel() == 2) {
                  canvas.drawPath(path, brush);
                }

                if (item.getLevel() == 1) {
                    int oceanColor1 = AppUtils.getColorCompat(context, R.color.colorMapOcean01);
                    int oceanColor2 = AppUtils.getColorCompat(context, R.color.colorMapOcean02);
                    brush.setShader(new LinearGradient(0.0F,0.0F,0.0F, this.getHeight(), oceanColor1, oceanColor2, Shader.TileMode.MIRROR));
                    canvas.drawPath(path, brush);
                }

                canvas.drawPath(path, pen);
            }
        }
    }

    /**
     * Draws an item's code and header near its label point once the scale reaches 0.5, and only
     * for level 2 items. Each line has its own scale threshold, taken from the item.
     */
    private void drawInfoLabels(Canvas canvas, MapInfo item, boolean wholeScene) {
        if (this.scale >= 0.5F && item.getLevel() == 2) {
            int labelX;
            int labelY;
            // When the outline has a non-zero labelX and labelY, the text goes at the outline's x
            // and y; otherwise at the label point of the shape at index id - 1 in the current
            // layer.
            if (item.getOutline().labelX != 0.0F && item.getOutline().labelY != 0.0F) {
                labelX = (int) item.getOutline().x;
                labelY = (int) item.getOutline().y;
            } else {
                // no stored label position: use the one of the shape belonging to this item
                MapShape shape = null;
                if (this.layerMode == 1) {
                    shape = item.getPrimaryShapes().get(item.getId() - 1);
                }
                if (this.layerMode == 2) {
                    shape = item.getSecondaryShapes().get(item.getId() - 1);
                }
                labelX = (int) shape.labelX;
                labelY = (int) shape.labelY;
            }

            // Skips labels more than 10 px outside the visible area or at -1, which marks a
            // missing position.
            if (labelX + 10 > 0 && labelY + 10 > 0 && labelX - 10 < this.getViewWidth(wholeScene) && labelY - 10 < this.getViewHeight(wholeScene) && labelX != -1 && labelY != -1) {
                if (this.scale >= item.getScaleX()) {
                    this.drawCenteredText(canvas, item.getCode(), labelX, labelY, this.textSize);
                }

                if (this.scale >= item.getScaleY()) {
                    // The header goes one text line below the code.
                    this.drawCenteredText(canvas, item.getHeader(), labelX, labelY + this.textSize * 1, this.textSize);
                }
            }
        }
    }

    /**
     * Draws as much of text as fits in the view width minus 20 px, taking the middle run of
     * characters when it is too long. For 30 characters of which 20 fit, characters 5 to 24 are
     * drawn, starting at x with its baseline at y.
     */
    private void drawCenteredText(Canvas canvas, String text, float x, float y, float size) {
        try {
            Paint paint = new Paint();
            paint.setTextSize(size);
            paint.setColor(AppUtils.getColorCompat(context, R.color.colorMapBorder02));
            paint.setTextAlign(Paint.Align.LEFT);
            float maxWidth = this.getViewWidth(false) - 20;
            paint.setSubpixelText(true);
            int breakText = paint.breakText(text, true, maxWidth, null);
            int start = (text.length() - breakText) / 2;
            canvas.drawText(text, start, start + breakText, x, y, paint);
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns the first item whose title matches exactly, or null when none does.
     */
    private MapInfo findByTitle(String title) {
        for (int i = 0; i < this.scene.maps.size(); ++i) {
            MapInfo item = this.scene.maps.get(i);
            if (item.getTitle().equals(title)) {
                return item;
            }
        }

        return null;
    }

    /**
     * Called directly by the render thread with the canvas it locked from the surface holder.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        try {
            this.drawMap(canvas, false);
        } catch (Exception ignored) {
        }
    }

    /**
     * Keeps the scene point under the pivot fixed on screen when the scale changes or a pinch is
     * under way. It converts the pivot into scene coordinates with the last frame's offset, scale
     * and pivot, converts that back with the current ones, and shifts the offsets by the
     * difference.
     */
    private void adjustOffsets() {
        float pivotMapX = this.scene.toMapX(this.pivotX, this.prevOffsetX, this.prevScale, this.prevPivotX);
        float pivotMapY = this.scene.toMapX(this.pivotY, this.prevOffsetY, this.prevScale, this.prevPivotY);
        float pivotViewX = this.scene.toViewX(pivotMapX, this.offsetX, this.scale, this.pivotX);
        float pivotViewY = this.scene.toViewX(pivotMapY, this.offsetY, this.scale, this.pivotY);
        if (this.prevScale != this.scale || this.pinchStartX != 0.0F) {
            this.offsetX -= pivotViewX - this.pivotX;
            this.offsetY -= pivotViewY - this.pivotY;
        }

    }

    /**
     * wholeScene uses the scene's maximum Y as the height, so the whole scene counts as visible.
     */
    public int getViewHeight(boolean wholeScene) {
        return wholeScene ? (int) this.scene.getMaxY() : this.getMeasuredHeight();
    }

    /**
     * Returns the outline centre of the item with the given id, or null for -1 or no match; only
     * the centre is kept by MapFocus.
     */
    public PlateView.MapFocus findFocusById(long id) {
        if (id != -1L) {
            for (int i = 0; i < this.scene.maps.size(); ++i) {
                MapInfo item = this.scene.maps.get(i);
                if (id == item.getId()) {
                    return new PlateView.MapFocus(item.getOutline().labelX, item.getOutline().labelY, item.getOutline().centerX, item.getOutline().centerY, item.getCode());
                }
            }
        }

        return null;
    }

    /**
     * Same as findFocusById but matches the title; an empty title returns null at once.
     */
    public PlateView.MapFocus findFocusByTitle(String title) {
        if (!title.equals("")) {
            for (int i = 0; i < this.scene.maps.size(); ++i) {
                MapInfo item = this.scene.maps.get(i);
                if (title.equals(item.getTitle())) {
                    return new PlateView.MapFocus(item.getOutline().labelX, item.getOutline().labelY, item.getOutline().centerX, item.getOutline().centerY, item.getCode());
                }
            }
        }

        return null;
    }

    /**
     * Rebuilds the layer from its original points so that each point ends up at (p - pivot) ×
     * scale + pivot + offset. For p 600, pivot 540, scale 2 and offset -130, that is 60 × 2 + 540
     * - 130 = 530.
     */
    public void applyTransform() {
        this.scene.translateFromOriginal(this.layerMode, -this.pivotX, -this.pivotY);
        this.scene.scaleAll(this.layerMode, this.scale);
        this.scene.translateAll(this.layerMode, this.pivotX, this.pivotY);
        this.scene.translateAll(this.layerMode, this.offsetX, this.offsetY);
    }

    /**
     * Sets the transform directly and asks the render thread to recentre on the active item.
     * Because prevScale is set equal to scale, adjustOffsets changes the offsets only while a
     * pinch is under way. It needs the full setup, since it uses renderThread.
     */
    public void setView(float offsetX, float offsetY, float scale, float pivotX, float pivotY, int selectedType) {
        this.needsRecenter = true;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.scale = scale;
        this.prevScale = scale;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.prevPivotX = this.pivotX;
        this.prevPivotY = this.pivotY;
        this.adjustOffsets();
        this.renderThread.setLastActivity(TimeUtils.currentTimeMillis());
        // Cuts short the render thread's 50 ms wait so that the new view is drawn without waiting
        // for the next loop.
        this.renderThread.interrupt();
    }

    public void setOnItemClickListener(MapSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Type 0 removes every mark, any other type only the marks equal to it; the active and
     * selected ids are always reset.
     */
    public void clearSelection(int type) {
        this.activeId = 0;
        this.selectedId = 0;

        for (int i = 0; i < this.scene.maps.size(); ++i) {
            MapInfo item = this.scene.maps.get(i);
            if (item.getMark() > 0 && (type == 0 || item.getMark() == type)) {
                item.setMark(0);
            }
        }

        if (this.renderThread != null) {
            this.renderThread.setLastActivity(TimeUtils.currentTimeMillis());
        }

    }

    /**
     * Zooming in grows the ratio and zooming out shrinks it: 1.0 gives 1.2 in and 0.9 out, 0.8
     * out gives 0.72. The result is capped at maxScale (12) when zooming in and at minScale (0.02)
     * when zooming out.
     */
    public void zoomBy(boolean zoomIn, boolean checkDelay, float zoomRatio) {
        // With checkDelay, a call that comes more than 100 ms after the previous call only records
        // the time and does not zoom; for example, calls at 0 ms and 50 ms after a long pause zoom
        // only on the second.
        if (checkDelay && TimeUtils.currentTimeMillis() - this.lastZoomTime > 100L) {
            this.lastZoomTime = TimeUtils.currentTimeMillis();
            return;
        }

        this.lastZoomTime = TimeUtils.currentTimeMillis();
        float scaleFactor;
        if (zoomIn) {
            scaleFactor = zoomRatio * 1.2F;
        } else {
            scaleFactor = zoomRatio * 0.9F;
        }

        float targetScale;
        if (zoomIn) {
            if (!(this.getScale() * scaleFactor < this.getMaxScale())) {
                targetScale = this.getMaxScale();
            } else {
                targetScale = this.getScale() * scaleFactor;
            }
        } else if (!(this.getScale() * scaleFactor > this.getMinScale())) {
            targetScale = this.getMinScale();
        } else {
            targetScale = this.getScale() * scaleFactor;
        }

        // Only one zoom can be pending: until the render thread applies it, further calls update
        // lastZoomTime and nothing else. The zoom is centred on the middle of the view.
        if (!this.zoomAnimating) {
            this.targetPivotX = this.getViewWidth(false) / 2;
            this.targetPivotY = this.getViewHeight(false) / 2;
            this.targetScale = targetScale;
            this.zoomAnimating = true;
        }
    }

    public int getViewWidth(boolean wholeScene) {
        return wholeScene ? (int) this.scene.getMaxX() : this.getMeasuredWidth();
    }

    /**
     * Builds a comma-prefixed id list such as ",3,7" for the items with the given mark; it is
     * empty when none match, and always empty for type 0.
     */
    public String idsOfType(int type) {
        String listIds = "";
        for (int i = 0; i < this.scene.maps.size(); ++i) {
            MapInfo item = this.scene.maps.get(i);
            if (item.getMark() > 0 && item.getMark() == type) {
                listIds = listIds + "," + AppUtils.longToString(item.getId());
            }
        }

        return listIds;
    }

    /**
     * Removes every control and forces the next frame to be drawn.
     */
    public void clearHitAreas() {
        this.hitAreas.clear();
        this.renderThread.setLastActivity(TimeUtils.currentTimeMillis());
        this.frameCount = 0L;
    }

    /**
     * Adds the zoom-in (1) or zoom-out (2) control along the left edge, below the top info band;
     * other ids have no icon and add nothing.
     */
    public void addControl(int id) {
        // Places control 1 and then control 2 one size plus margin below it. With a display 1920
        // high, margin 16 and size 96, control 1 gets top 208 and control 2 gets top 320.
        if (id != 1 && id != 2) {
            return;
        }

        int size = this.context.getResources().getDimensionPixelSize(R.dimen.bitmap_density_little_width_v2);
        int margin = this.context.getResources().getDimensionPixelSize(R.dimen.bitmap_density_margin);
        HitArea area = new HitArea();
        area.id = id;
        area.left = margin;
        // The offset uses the display height, not the view height, for the top band.
        area.top = this.context.getResources().getDisplayMetrics().heightPixels / 10 + margin + (id - 1) * (size + margin);
        area.right = area.left + size;
        area.bottom = area.top + size;
        area.icon = BitmapFactory.decodeResource(this.context.getResources(), id == 1 ? R.drawable.ic_zoom_in : R.drawable.ic_zoom_out);
        this.hitAreas.add(area);
    }

    /**
     * Makes the render thread draw the next frame, as clearHitAreas does, keeping the hit areas.
     */
    public void refresh() {
        this.renderThread.setLastActivity(TimeUtils.currentTimeMillis());
        this.frameCount = 0L;
    }

    /**
     * Restores the scene to its original state for the given type; the next drawMap reapplies the
     * current pan and zoom.
     */
    public void restoreScene(int type) {
        this.scene.restoreOriginal(type);
    }

    public float getMaxScale() {
        return this.maxScale;
    }

    public float getMinScale() {
        return this.minScale;
    }

    public float getScale() {
        return this.scale;
    }

    /**
     * Always reports the click as handled.
     */
    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    public int getSelectedType() {
        return this.selectedType;
    }

    public void setSelectedType(int selectedType) {
        this.selectedType = selectedType;
    }

    /**
     * Centre point of an item's outline; the label point and code passed to the constructor are
     * not stored.
     */
    public class MapFocus {
        public float centerX;
        public float centerY;

        public MapFocus(float labelX, float labelY, float centerX, float centerY, String code) {
            this.centerX = centerX;
            this.centerY = centerY;
        }
    }

    /**
     * Control rectangle in view pixels, with its id (1 zoom in, 2 zoom out) and icon.
     */
    public class HitArea {
        public int id;
        public float left;
        public float top;
        public float right;
        public float bottom;
        public Bitmap icon;
    }

    /**
     * Background loop that applies pending zoom and recentre requests and draws frames while
     * running is true.
     */
    protected class RenderThread extends Thread {
        private boolean running;
        /**
         * Time of the last input or state change; more than one second after it, the loop stops
         * redrawing.
         */
        private long lastActivity;
        private Canvas lockedCanvas;
        private SurfaceHolder holder;
        private PlateView view;

        public RenderThread(SurfaceHolder holder, PlateView view) {
            this.holder = holder;
            this.view = view;
            this.running = false;
            this.lastActivity = TimeUtils.currentTimeMillis();
        }

        public void setLastActivity(long lastActivity) {
            this.lastActivity = lastActivity;
        }

        public void setRunning(boolean run) {
            running = run;
        }

        @Override
        @SuppressLint("WrongCall")
        public void run() {
            while (running) {
                this.lockedCanvas = null;
                // Applies the zoom queued by zoomBy in one step; setting the previous pivot to
                // match keeps the pivot check below from blocking the draw, and adjustOffsets uses
                // the last frame's scale to keep the view centre fixed.
                if (PlateView.this.zoomAnimating) {
                    PlateView.this.scale = PlateView.this.targetScale;
                    PlateView.this.pivotX = PlateView.this.targetPivotX;
                    PlateView.this.pivotY = PlateView.this.targetPivotY;
                    PlateView.this.prevPivotX = PlateView.this.pivotX;
                    PlateView.this.prevPivotY = PlateView.this.pivotY;
                    PlateView.this.adjustOffsets();
                    PlateView.this.renderThread.setLastActivity(TimeUtils.currentTimeMillis());
                    PlateView.this.zoomAnimating = false;
                }

                // Cleared every loop, so it stays true for at most one pass after a two-pointer
                // move.
                if (PlateView.this.pinching) {
                    PlateView.this.pinching = false;
                }

                // after the first frame, skip drawing once idle for a second or while nothing has changed
                boolean canHurryUp = TimeUtils.currentTimeMillis() - this.lastActivity > 1000L;
                boolean unchanged = PlateView.this.pivotX == PlateView.this.prevPivotX && PlateView.this.pivotY == PlateView.this.prevPivotY && PlateView.this.offsetX == PlateView.this.prevOffsetX && PlateView.this.offsetY == PlateView.this.prevOffsetY && PlateView.this.scale == PlateView.this.prevScale && PlateView.this.prevHitPart == PlateView.this.hitPart && PlateView.this.activeId == PlateView.this.prevActiveId && PlateView.this.prevSelectedType == PlateView.this.selectedType;
                // A first frame is always drawn; after that the loop waits 50 ms and tries again
                // while idle or unchanged.
                if (PlateView.this.frameCount != 0L && (canHurryUp || unchanged)) {
                    try {
                        Thread.sleep(50L);
                        continue;
                    } catch (InterruptedException iex) {
                        // An interrupt, as sent by setView, ends the wait early and lets the loop
                        // fall through to draw.
                        iex.printStackTrace();
                    }
                }

                try {
                    MapFocus targetItem = null;
                    // Recentres on the active item; when both offsets are 0, the TKI item is used
                    // instead. With neither found, the view is left as it is and the request is
                    // still cleared.
                    if (PlateView.this.needsRecenter) {
                        if (PlateView.this.activeId > 0) {
                            targetItem = PlateView.this.findFocusById(PlateView.this.activeId);
                        }

                        if (PlateView.this.offsetX == 0.0F && PlateView.this.offsetY == 0.0F) {
                            targetItem = PlateView.this.findFocusByTitle("TKI");
                        }

                        if (targetItem != null) {
                            PlateView.this.offsetX = 0.0F;
                            PlateView.this.offsetY = 0.0F;
                            // The recentred view always uses a scale of 0.5 with the pivot at the
                            // view centre.
                            PlateView.this.scale = 0.5F;
                            PlateView.this.prevScale = PlateView.this.scale;
                            PlateView.this.pivotX = PlateView.this.getViewWidth(false) / 2;
                            PlateView.this.pivotY = PlateView.this.getViewHeight(false) / 2;
                            PlateView.this.prevPivotX = PlateView.this.pivotX;
                            PlateView.this.prevPivotY = PlateView.this.pivotY;
                            PlateView.this.prevOffsetX = PlateView.this.offsetX;
                            PlateView.this.prevOffsetY = PlateView.this.offsetY;
                            // Centres the target on screen at the fixed scale 0.5. A point is drawn at
                            // (p - pivot) * scale + pivot + offset, so with centerX 800 and a view
                            // 1080 px wide (pivotX 540), offsetX = (540 - 800) * 0.5 = -130.
                            PlateView.this.offsetX = (PlateView.this.pivotX - targetItem.centerX) * PlateView.this.scale;
                            PlateView.this.offsetY = (PlateView.this.pivotY - targetItem.centerY) * PlateView.this.scale;
                        }

                        PlateView.this.needsRecenter = false;
                    }

                    // Without a valid surface, no canvas can be locked, so the loop waits.
                    if (!this.holder.getSurface().isValid()) {
                        Thread.sleep(50L);
                    } else if (PlateView.this.scaling || PlateView.this.pivotX == PlateView.this.prevPivotX && PlateView.this.pivotY == PlateView.this.prevPivotY) {
                        this.lockedCanvas = this.holder.lockCanvas(null);
                        synchronized (this.holder) {
                            ++PlateView.this.frameCount;
                            this.view.onDraw(this.lockedCanvas);
                        }
                    } else {
                        Thread.sleep(50L);
                    }
                } catch (Exception ignored) {
                } finally {
                    // Posts the frame only when a canvas was locked, even if drawing threw.
                    if (this.lockedCanvas != null) {
                        this.holder.unlockCanvasAndPost(this.lockedCanvas);
                    }

                }
            }
        }
    }

    /**
     * Tracks whether a pinch is under way and records the detector's scale factor; scale and
     * offsets are not changed here.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
            PlateView.this.scaling = true;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
            try {
                PlateView.this.scaling = false;
            } catch (Exception ignored) {
            }

        }

        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            try {
                // The factor is the ratio for this event only, for example 1.05 while fingers
                // spread.
                PlateView.this.pinchFactor = scaleGestureDetector.getScaleFactor();
            } catch (Exception ignored) {
            }

            return true;
        }
    }
}
