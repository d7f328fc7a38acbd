/*
 * Fills a list with one row per ResolveInfo, showing the activity's label and icon as loaded
 * through the given PackageManager, in the platform's activity_list_item layout.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Lists share targets: one row per activity, with the app's icon and label.
 */
public class AppAdapter extends ArrayAdapter<ResolveInfo> {
    private PackageManager mPackageManager;

    public AppAdapter(Context context, PackageManager pm, List<ResolveInfo> apps) {
        super(context, android.R.layout.activity_list_item, apps);
        mPackageManager = pm;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row offered by the list is reused, with only its text and icon replaced; a
        // new row is inflated only when none is offered.
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(android.R.layout.activity_list_item, parent, false);
        }

        ResolveInfo info = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(info.loadLabel(mPackageManager));
        ((ImageView) row.findViewById(android.R.id.icon)).setImageDrawable(info.loadIcon(mPackageManager));

        return row;
    }
}
