/*
 * Fills the four text columns of a list row from one MapLabel per row, reusing recycled row views
 * where the list offers them.
 */
package eu.valriza.education.plnumberplate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import eu.valriza.education.plnumberplate.R;
import eu.valriza.education.plnumberplate.map.MapLabel;

/**
 * One row a MapLabel, in the order of the column buttons: code, district, province, capital.
 */
public class PlateListAdapter extends ArrayAdapter<MapLabel> {

    /**
     * The layout id given to the constructor, inflated for each row that has no recycled view.
     */
    private int layout;

    public PlateListAdapter(Context context, int layout, ArrayList<MapLabel> items) {
        super(context, layout, items);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled view already holds the four text views, so only their texts are replaced;
        // attachToRoot false leaves attaching the row to the list.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }

        // MapLabel keeps the district under getId, the province under getDescription and the
        // capital under getUnit.
        MapLabel label = getItem(position);
        ((TextView) view.findViewById(R.id.icl_tv_code)).setText(label.getName());
        ((TextView) view.findViewById(R.id.icl_tv_district)).setText(label.getId());
        ((TextView) view.findViewById(R.id.icl_tv_province)).setText(label.getDescription());
        ((TextView) view.findViewById(R.id.icl_tv_capital)).setText(label.getUnit());
        return view;
    }
}
