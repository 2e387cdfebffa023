/*
 * A pager listener for one widget group row that keeps the row's indicator dots in step with the
 * visible page. Only onPageSelected acts; the two scroll callbacks are left empty.
 */
package unnamed;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.tortador.data.WidgetGroup;
import com.tortador.instorz.R;

/**
 * Marks the dot of the selected page. The group is not kept: rows are recycled, so it can be
 * stale; the holder's dots always belong to the row's current group.
 */
class GroupPageChangeListener implements ViewPager.OnPageChangeListener {
    final WidgetGroupAdapter adapter;
    final GroupViewHolder holder;

    GroupPageChangeListener(WidgetGroupAdapter adapter, WidgetGroup group, GroupViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        // Walks every dot and gives exactly one the selected drawable. With 4 dots and position 2,
        // dots 0, 1 and 3 become unselected. A position past the last dot leaves every dot
        // unselected. Each child must be an ImageView, or the cast throws.
        for (int idx = 0; idx < holder.pagerDots.getChildCount(); idx++) {
            if (idx == position) {
                ((ImageView) holder.pagerDots.getChildAt(idx)).setImageResource(R.drawable.pager_dots_selected);
            } else {
                ((ImageView) holder.pagerDots.getChildAt(idx)).setImageResource(R.drawable.pager_dots_unselected);
            }
        }
    }
}
