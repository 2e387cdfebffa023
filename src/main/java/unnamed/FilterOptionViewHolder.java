/*
 * Per-cell state of an option grid: the label view, the option and filter key it shows, and
 * whether it is currently selected.
 */
package unnamed;

import android.widget.TextView;

class FilterOptionViewHolder {
	final FilterOptionAdapter optionAdapter;
	
	TextView titleView;
	String option;
	String key;
	boolean selected;
	
	FilterOptionViewHolder(FilterOptionAdapter optionAdapter) {
		this.optionAdapter = optionAdapter;
		this.selected = false;
	}
}
