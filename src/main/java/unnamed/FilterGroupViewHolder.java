/*
 * Caches a filter group row's nested option grid and its title, plus the filter key the row was
 * last bound to.
 */
package unnamed;

import android.widget.TextView;

import com.tortador.viewutils.ExpandedGridView;

class FilterGroupViewHolder {
	final FilterGroupAdapter groupAdapter;
	
	public ExpandedGridView gridView;
	public TextView titleView;
	public String selectedKey;
	
	FilterGroupViewHolder(FilterGroupAdapter groupAdapter) {
		this.groupAdapter = groupAdapter;
	}
}
