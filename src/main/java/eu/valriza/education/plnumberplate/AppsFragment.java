/*
 * Shows a two-column grid of app entries read from a resource array and opens a Play Store page
 * when an entry is chosen. onCreateView inflates the layout, initViews loads the items only while
 * the list is empty, and setupGrid builds an ImageGridAdapter that is given the Handler. The
 * Handler treats a message with what 1 carrying an AppItem as a selection. The scroll listener
 * sets the adapter's skipImageLoading flag while scrolling, and when scrolling stops it starts
 * async loads for visible cells that still lack an image. onBeforeGridSetup and onPauseHook are
 * empty hooks that subclasses can override.
 */
package eu.valriza.education.plnumberplate;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;

import eu.valriza.education.plnumberplate.adapters.ImageGridAdapter;
import eu.valriza.education.plnumberplate.model.AppItem;
import eu.valriza.education.plnumberplate.prefs.SettingsStore;
import eu.valriza.education.plnumberplate.tools.AppUtils;
import eu.valriza.education.plnumberplate.tools.TimeUtils;

public class AppsFragment extends Fragment {

    private GridView gridView;

    /**
     * One row per app from loadAppData: an int followed by three resource ids.
     */
    private int[][] appData;
    private ArrayList<AppItem> items = new ArrayList<>();

    private ImageGridAdapter adapter = null;
    /**
     * Handler(Callback) binds to the looper of the thread that creates the fragment, so messages
     * are handled on that thread.
     */
    Handler handler = new Handler(new AppItemCallback());

    class AppItemCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message message) {
            // Any other what value is ignored but still reported as handled, because the method
            // returns true.
            if (message.what == 1) {
                if (message.obj != null) {
                    AppItem item = (AppItem) message.obj;
                    // The URL is the Play Store prefix string followed by the string resource that
                    // item.packageResId names.
                    AppUtils.openUrl(getActivity().getApplicationContext(), getResources().getString(R.string.tf_www_play_google_com) + getResources().getString(item.packageResId));

                    SettingsStore settings = new SettingsStore(getActivity().getApplicationContext());

                    // Stores the current time under aalsKey.
                    settings.setLongPreference(SettingsStore.aalsKey, TimeUtils.currentTimeMillis());
                }
            }
            return true;
        }
    }

    private void setupScrollListener(GridView gridView) {

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                try {
                    // The adapter is read from the field gridView rather than the callback's view;
                    // setupScrollListener is only called for that same grid.
                    ImageGridAdapter adapter = (ImageGridAdapter) AppsFragment.this.gridView.getAdapter();

                    if (scrollState != SCROLL_STATE_IDLE) {
                        // Any non-idle state, touch scrolling or fling, sets the flag.
                        adapter.skipImageLoading = true;
                    } else {
                        adapter.skipImageLoading = false;

                        int count = view.getChildCount();
                        // i is the index among the visible children, not the adapter position:
                        // with item 10 first on screen, child 0 shows item 10 but 0 is passed to
                        // loadImageAsync.
                        for (int i = 0; i < count; i++) {
                            ImageGridAdapter.GridViewHolder holder = (ImageGridAdapter.GridViewHolder) view.getChildAt(i).getTag();

                            if (holder != null) {
                                ImageView imageView = holder.imageView;
                                if (holder.item.image == null) {
                                    adapter.loadImageAsync(i, imageView, holder.item);
                                }
                            }
                        }

                        // Redraws so that cells pick up the cleared flag.
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception ex) {
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private void loadItems() {

        // Cleared first so that a repeated load does not duplicate entries.
        items.clear();

        appData = loadAppData(getActivity().getApplicationContext(), R.array.array_apps);

        // A null result from loadAppData makes appData.length throw; initViews catches this and
        // skips setupGrid.
        for(int ii = 0; ii < appData.length; ii++) {
            // The four row values go to AppItem in column order; the image starts as null and the
            // grid loads it later.
            items.add(new AppItem(appData[ii][0], appData[ii][1], appData[ii][2], appData[ii][3], null));
        }
    }

    protected void onBeforeGridSetup() {
    }

    protected void setupGrid() {

        try {
            onBeforeGridSetup();

            adapter = new ImageGridAdapter(getActivity().getApplicationContext(), R.layout.item_gridview_promoting, items, handler);
            gridView.setAdapter(adapter);

            final float spacingDp = 8;
            // Converts 8 dp to pixels for the padding and spacing; at density 2.0 this is 16.0,
            // cast to 16 px.
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingDp, getResources().getDisplayMetrics());

            gridView.setNumColumns(2);
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gridView.setPadding((int) px, (int) px, (int) px, (int) px);
            gridView.setHorizontalSpacing((int) px);
            gridView.setVerticalSpacing((int) px);
            gridView.setSelection(1);

            setupScrollListener(gridView);

        } catch (Exception ex) {
        }
    }

    protected void initViews(View view, Bundle savedInstance) {

        try {
            gridView = (GridView) view.findViewById(R.id.amfa_gv_main);

            // items is a field, so when the view is recreated the existing list is reused instead
            // of reloaded.
            if (items.size() == 0) {
                loadItems();
            }

            setupGrid();
        } catch (Exception ex) {
        }
    }

    protected void onPauseHook() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_apps, container, false);

        initViews(view, savedInstanceState);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        onPauseHook();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    // Reads an array of nested typed arrays: one int followed by three resource ids per entry
    public int[][] loadAppData(Context context, int arrayResourceId) {
        // A non-positive id returns null without touching resources.
        if (arrayResourceId <= 0) {
            return null;
        }

        Resources res;
        TypedArray apps;
        int[][] result;
        try {
            res = context.getResources();
            // retrieve TypedArray from resources
            apps = res.obtainTypedArray(arrayResourceId);

            // Every row has four ints, matching the four values read per entry below.
            result = new int[apps.length()][4];
        } catch (Exception ex) {
            return null;
        }

        try {
            for(int ii = 0; ii < result.length; ii++) {
                // Each outer entry is the resource id of an inner typed array. If one of them
                // cannot be read, the loop stops, rows from that entry onward stay all zero, and
                // the array is still returned.
                TypedArray app = res.obtainTypedArray(apps.getResourceId(ii, 0));
                result[ii][0] = app.getInt(0, 0);
                result[ii][1] = app.getResourceId(1, 0);
                result[ii][2] = app.getResourceId(2, 0);
                result[ii][3] = app.getResourceId(3, 0);

                app.recycle();
            }

            apps.recycle();
        } catch (Exception ex) {
        }
        return result;
    }
}
