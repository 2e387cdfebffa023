/*
 * Toggles a category when its row is tapped. It finds the category through the holder's position
 * in the activity's filter list, flips its membership in the activity's category collection, and
 * restyles the row to match. It then shows the done button only while at least three categories
 * are chosen.
 */
package unnamed;

import android.view.View;

import com.tortador.instorz.PreferenceEditActivity;
import com.tortador.instorz.R;

public class CategoryItemClickListener implements View.OnClickListener {
    final PreferenceEditActivity activity;

    public CategoryItemClickListener(PreferenceEditActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        // Taps on views without a CategoryViewHolder tag are ignored.
        if (v.getTag() != null && v.getTag() instanceof CategoryViewHolder) {
            CategoryViewHolder holder = (CategoryViewHolder) v.getTag();

            String cat = PreferenceEditActivity.getFilterCategories(activity).get(holder.position);
            if (PreferenceEditActivity.getCategories(activity).contains(cat)) {
                holder.icon.setImageResource(R.drawable.selectdot);
                holder.label.setTextColor(activity.getResources().getColor(R.color.font_color));
                v.setBackgroundResource(R.drawable.settingsbuttonbackground);
                PreferenceEditActivity.getCategories(activity).remove(cat);
            } else {
                holder.icon.setImageResource(R.drawable.check);
                holder.label.setTextColor(activity.getResources().getColor(R.color.white));
                v.setBackgroundResource(R.drawable.rectangle_grey_bkg);
                PreferenceEditActivity.getCategories(activity).add(cat);
            }

            // Example: removing one of three chosen categories leaves two, so the done button
            // becomes GONE until a third is picked again.
            if (PreferenceEditActivity.getCategories(activity).size() >= 3) {
                PreferenceEditActivity.getDoneButton(activity).setVisibility(View.VISIBLE);
            } else {
                PreferenceEditActivity.getDoneButton(activity).setVisibility(View.GONE);
            }
        }
    }

}
