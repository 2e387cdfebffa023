/*
 * Feeds a list view with the activity's filter categories, one row per entry, and styles each row
 * as chosen or not by whether the activity's current category collection contains it. Each row is
 * inflated once from the single-item layout, gets a CategoryViewHolder as its tag and the
 * activity's category click listener, and is later reused with only its position updated. The
 * click listener reads that holder back from the tag to toggle the row.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortador.instorz.PreferenceEditActivity;
import com.tortador.instorz.R;

public class CategoryAdapter extends BaseAdapter {
    final PreferenceEditActivity activity;

    public CategoryAdapter(PreferenceEditActivity a) {
        activity = a;
    }

    @Override
    public int getCount() {
        // A null filter list counts as empty, so the list shows no rows.
        return PreferenceEditActivity.getFilterCategories(activity) == null ? 0 : PreferenceEditActivity.getFilterCategories(activity).size();
    }

    @Override
    public Object getItem(int pos) {
        return PreferenceEditActivity.getFilterCategories(activity) == null ? null : PreferenceEditActivity.getFilterCategories(activity).get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View v, ViewGroup parent) {
        CategoryViewHolder holder = null;

        if (v == null) {
            holder = new CategoryViewHolder(this);
            v = PreferenceEditActivity.getInflater(activity).inflate(R.layout.preference_single_item, parent, false);
            holder.label = ((TextView) v.findViewById(R.id.category));
            holder.icon = (ImageView) v.findViewById(R.id.category1img);
            holder.position = pos;

            v.setTag(holder);
            v.setOnClickListener(PreferenceEditActivity.getCategoryClickListener(activity));
        } else {
            holder = (CategoryViewHolder) v.getTag();
            // The position is refreshed on reuse because the click listener looks the category up
            // by this index, and a stale value would toggle another row's category.
            holder.position = pos;
        }

        String cat = PreferenceEditActivity.getFilterCategories(activity).get(pos);
        holder.label.setText(cat);

        // Both branches set the icon, text color and background, since a recycled row may still
        // carry the look of the category it showed before.
        if (PreferenceEditActivity.getCategories(activity).contains(cat)) {
            holder.icon.setImageResource(R.drawable.check);
            holder.label.setTextColor(activity.getResources().getColor(R.color.white));
            v.setBackgroundResource(R.drawable.rectangle_grey_bkg);
        } else {
            holder.icon.setImageResource(R.drawable.selectdot);
            holder.label.setTextColor(activity.getResources().getColor(R.color.font_color));
            v.setBackgroundResource(R.drawable.settingsbuttonbackground);
        }

        return v;
    }

}
