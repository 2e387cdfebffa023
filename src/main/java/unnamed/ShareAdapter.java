/*
 * List adapter for the share dialog that shows each share target's app label and icon in a
 * share_widget row.
 */
package unnamed;

import android.app.Activity;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortador.instorz.R;

class ShareAdapter extends ArrayAdapter {

    /**
     * Expected to hold ResolveInfo objects; getView casts each item it shows.
     */
    Object[] items;
    final ShareHelper owner;
    private final Activity activity;

    public ShareAdapter(ShareHelper owner, Activity activity, Object[] items) {
        super(activity, R.layout.share_widget, items);
        this.owner = owner;
        this.activity = activity;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View row = inflater.inflate(R.layout.share_widget, parent, false);
        TextView label = (TextView) row.findViewById(R.id.shareName);
        ImageView icon = (ImageView) row
                .findViewById(R.id.shareImage);
        // Label and icon come from the target's application info through the package manager, so
        // two targets from one app show the same name and icon.
        label.setText(
                ((ResolveInfo) items[position]).activityInfo.applicationInfo
                        .loadLabel(activity.getPackageManager())
                        .toString());
        icon.setImageDrawable(
                ((ResolveInfo) items[position]).activityInfo.applicationInfo
                        .loadIcon(activity.getPackageManager()));
        return row;
    }
}
