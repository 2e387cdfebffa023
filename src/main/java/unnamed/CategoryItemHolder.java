/*
 * Per-row cache of a category row's label view and current list position, read back when the row
 * is tapped.
 */
package unnamed;

import android.widget.TextView;

public class CategoryItemHolder {
	TextView label;
	int position;
	final ShoppingAreaCategoryAdapter adapter;
	public CategoryItemHolder(ShoppingAreaCategoryAdapter self) {
		adapter = self;
	}

}
