/*
 * Cached views of one category-picker row: the root, name label and icon of each of its two cells.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class SelectCategoryViewHolder {
	View firstRoot;
	TextView firstName;
	ImageView firstIcon;
	View secondRoot;
	TextView secondName;
	ImageView secondIcon;
	final SelectCategoryAdapter adapter;

	SelectCategoryViewHolder(SelectCategoryAdapter adapter) {
		this.adapter = adapter;
	}
}
