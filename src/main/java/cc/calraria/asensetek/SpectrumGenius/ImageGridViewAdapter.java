/*
 * Fills a grid with one cell per ImageGridViewItem, inflating the layout resource given to the
 * constructor and showing the item's URI in that cell's image view.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Shows each ImageGridViewItem's image in the item layout's R.id.imageview.
 */
public class ImageGridViewAdapter extends ArrayAdapter<ImageGridViewItem> {
    private int mLayoutResourceId;

    public ImageGridViewAdapter(Context context, int layoutResourceId, ArrayList<ImageGridViewItem> items) {
        super(context, layoutResourceId, items);
        mLayoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView;
        if (cell == null) {
            // Only a fresh cell is inflated; a recycled convertView is reused and just gets a new
            // image.
            cell = LayoutInflater.from(getContext()).inflate(mLayoutResourceId, parent, false);
        }

        // The layout passed to the constructor must contain R.id.imageview for this lookup to find
        // a view.
        ImageView imageView = (ImageView) cell.findViewById(R.id.imageview);
        imageView.setImageURI(getItem(position).getUri());

        return cell;
    }
}
