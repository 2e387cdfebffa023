/*
 * Groups a carousel row's image, badge, text and share views with the WidgetCarouselAdapter it was
 * made for; the package-private fields are set from outside.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Cached child views of one carousel row, stored as the row's tag so findViewById runs only when a
 * row is inflated.
 */
class CarouselWidgetViewHolder {
    final WidgetCarouselAdapter adapter;

    CarouselWidgetViewHolder(WidgetCarouselAdapter adapter) {
        this.adapter = adapter;
    }

    ImageView image, exclusiveBadge;
    TextView title, subtitle, description;
    View shareRoot;
}
