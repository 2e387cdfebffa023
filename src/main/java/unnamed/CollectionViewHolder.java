/*
 * Holds the views of one collection row for WidgetGridAdapter: single-card rows fill firstImage,
 * title and titleRoot, while two-card rows fill both roots, both images and both titles.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class CollectionViewHolder {
	final WidgetGridAdapter gridAdapter;
	
	ImageView firstImage;
	ImageView secondImage;
	TextView title;
	TextView secondTitle;
	View firstRoot;
	View secondRoot;
	View titleRoot;
	
	CollectionViewHolder(WidgetGridAdapter gridAdapter) {
		this.gridAdapter = gridAdapter;
	}
}
