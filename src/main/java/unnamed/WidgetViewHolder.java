/*
 * Holds the title and subtitle views of a text widget row for WidgetGridAdapter.
 */
package unnamed;

import android.widget.TextView;

class WidgetViewHolder {
	final WidgetGridAdapter gridAdapter;
	
	TextView title;
	TextView subtitle;
	
	WidgetViewHolder(WidgetGridAdapter gridAdapter) {
		this.gridAdapter = gridAdapter;
	}
}
