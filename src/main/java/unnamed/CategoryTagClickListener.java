/*
 * Handles taps on category tags in the select-category screen, where each row holder carries two
 * tags, index 0 for the first half and any other index for the second. A tap plays a short grow
 * animation, which ScaleResetListener reverses. It then flips the tag's text in or out of the
 * activity's selection through setCategorySelected and restyles only the matching half of the row.
 */
package unnamed;

import android.view.View;

import com.tortador.instorz.R;
import com.tortador.instorz.SelectCategoryActivity;

public class CategoryTagClickListener implements View.OnClickListener {
    final SelectCategoryActivity activity;

    public CategoryTagClickListener(SelectCategoryActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() != null && v.getTag() instanceof SelectCategoryItemTag) {
            SelectCategoryItemTag tag = (SelectCategoryItemTag) v.getTag();
            SelectCategoryViewHolder holder = tag.holder;

            // The view grows to 110% over 100 ms, and the attached listener scales it back once
            // this ends.
            v.animate().scaleX(1.1f).scaleY(1.1f).setDuration(100).setListener(new ScaleResetListener(this, v));
            // Membership is checked before setCategorySelected changes it, so this branch
            // deselects.
            if (SelectCategoryActivity.getSelectedCategories(this.activity).contains(tag.text)) {
                this.activity.setCategorySelected(tag.text, false);
                if (tag.index == 0) {
                    holder.firstIcon.setImageResource(R.drawable.selectdot);
                    holder.firstRoot.setBackgroundResource(R.drawable.rectangle_transparent_bkg);
                } else {
                    holder.secondIcon.setImageResource(R.drawable.selectdot);
                    holder.secondRoot.setBackgroundResource(R.drawable.rectangle_transparent_bkg);
                }
            } else {
                this.activity.setCategorySelected(tag.text, true);
                if (tag.index == 0) {
                    holder.firstIcon.setImageResource(R.drawable.check);
                    holder.firstRoot.setBackgroundResource(R.drawable.rectangle_red_bkg);
                } else {
                    holder.secondIcon.setImageResource(R.drawable.check);
                    holder.secondRoot.setBackgroundResource(R.drawable.rectangle_red_bkg);
                }
            }
        }
    }

}
