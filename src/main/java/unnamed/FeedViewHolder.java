/*
 * Caches one feed row's child views plus the position the row shows now; FeedAdapter updates the
 * position on each reuse and FeedItemClickListener reads it.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

import com.tortador.viewutils.IconTextView;

class FeedViewHolder {
    final FeedAdapter adapter;

    FeedViewHolder(FeedAdapter adapter) {
        this.adapter = adapter;
    }

    ImageView image;
    IconTextView icon;
    TextView message;
    TextView time;
    int position;
}
