/*
 * Holds a category row's label and icon views and the list position that row currently shows.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

class CategoryViewHolder {
    TextView label;
    ImageView icon;
    int position;
    final CategoryAdapter adapter;

    CategoryViewHolder(CategoryAdapter categoryAdapter) {
        this.adapter = categoryAdapter;
    }
}
