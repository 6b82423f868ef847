/*
 * Fills a grid of AppItem cells, and each cell keeps its views and its current item in a
 * GridViewHolder stored as the view tag. getView binds the text and any cached bitmap at once. A
 * missing bitmap is decoded on a new thread and handed back through a main-looper handler, which
 * stores it in the AppItem so later binds reuse it. The tap listener is set once when a cell is
 * inflated and reads the holder's item at tap time, so a recycled cell reports the item it now
 * shows.
 */
package eu.valriza.education.plnumberplate.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import eu.valriza.education.plnumberplate.R;
import eu.valriza.education.plnumberplate.model.AppItem;

/**
 * One cell an AppItem: its name and its image. Images are decoded off the main thread unless
 * skipImageLoading is set, and a tap on a cell sends the handler what 1 with the AppItem as obj.
 */
public class ImageGridAdapter extends ArrayAdapter<AppItem> {

    /**
     * When true, getView starts no decode, and cells without a cached image stay blank.
     */
    public boolean skipImageLoading = false;

    private int layout;
    private Handler handler;
    /**
     * Bound to the main looper, so decoded bitmaps reach the views on the UI thread whatever
     * thread ran the decode.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public static class GridViewHolder {
        public ImageView imageView;
        public TextView textView;
        public AppItem item;
    }

    public ImageGridAdapter(Context context, int layout, ArrayList<AppItem> items, Handler handler) {
        super(context, layout, items);
        this.layout = layout;
        this.handler = handler;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        GridViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(layout, parent, false);
            holder = new GridViewHolder();
            holder.imageView = (ImageView) view.findViewById(R.id.igp_iv_image);
            holder.textView = (TextView) view.findViewById(R.id.igp_tv_name);
            view.setTag(holder);

            // A final copy for the anonymous listener; holder.item itself is rewritten on every
            // bind.
            final GridViewHolder tapped = holder;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.obtainMessage(1, tapped.item).sendToTarget();
                }
            });
        } else {
            holder = (GridViewHolder) view.getTag();
        }

        AppItem item = getItem(position);
        holder.item = item;
        holder.textView.setText(item.nameResId);
        // Set even when null, so a recycled cell drops the previous item's picture before the new
        // one loads.
        holder.imageView.setImageBitmap(item.image);
        if (item.image == null && !skipImageLoading) {
            loadImageAsync(position, holder.imageView, item);
        }
        return view;
    }

    // decodes the item's image off the main thread, keeps it in the item and shows it
    public void loadImageAsync(int position, final ImageView imageView, final AppItem item) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the new thread; each call starts its own thread.
                final Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), item.imageResId);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Both writes happen on the main thread, so getView sees the cached image
                        // once this has run.
                        item.image = bitmap;
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        }).start();
    }
}
