/*
 * A plain field holder with no logic. The adapter writes and reads its package-private fields
 * directly.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortador.viewutils.ExpandedGridView;
import com.tortador.viewutils.InstorzScrollViewPager;
import com.tortador.viewutils.TwoWayView;

/**
 * Cached child views of one widget group row, stored as the row's tag. Only the views of the
 * group's view type are shown.
 */
class GroupViewHolder {
    final WidgetGroupAdapter adapter;

    GroupViewHolder(WidgetGroupAdapter adapter) {
        this.adapter = adapter;
    }

    View header, pagerRoot;
    TextView title, subscript;
    Button moreButton;
    InstorzScrollViewPager pager;
    /**
     * Holds one ImageView child per page. GroupPageChangeListener casts every child to ImageView
     * when the page changes.
     */
    LinearLayout pagerDots;
    TwoWayView carousel;
    ExpandedGridView grid;
}
