/*
 * Supplies one row per filter key of FilterPanel, each with a title from displayNames and a nested
 * grid of that key's options. Rows follow the order of filterKeys. Each row's grid adapter is
 * rebound to the row's key on every getView, so a recycled row shows the options of its new key.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortador.instorz.R;
import com.tortador.viewutils.ExpandedGridView;

class FilterGroupAdapter extends BaseAdapter {
	final FilterPanel filterPanel;

	FilterGroupAdapter(FilterPanel filterPanel) {
		this.filterPanel = filterPanel;
	}
	
	@Override
	public int getCount() {
		return this.filterPanel.filterKeys.size();
	}
	
	@Override
	public Object getItem(int position) {
		return this.filterPanel.filterKeys.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FilterGroupViewHolder holder;
		// A new row gets its own FilterOptionAdapter once. Later binds only swap the key and
		// options through setOptions, which makes the grid redraw.
		if(convertView == null) {
			convertView = this.filterPanel.inflater.inflate(R.layout.filter_griditem, parent, false);
			holder = new FilterGroupViewHolder(this);
			holder.gridView = (ExpandedGridView)convertView.findViewById(R.id.filter_grid);
			holder.titleView = (TextView)convertView.findViewById(R.id.filter_type);
			holder.gridView.setAdapter(new FilterOptionAdapter(this.filterPanel));
			convertView.setTag(holder);
		}
		else {
			holder = (FilterGroupViewHolder)convertView.getTag();
		}
		holder.selectedKey = this.filterPanel.filterKeys.get(position);
		// A key without an entry in filterOptions hands the grid a null list, which
		// FilterOptionAdapter counts as zero options.
		holder.titleView.setText(this.filterPanel.displayNames.get(holder.selectedKey));
		((FilterOptionAdapter)holder.gridView.getAdapter()).setOptions(holder.selectedKey, this.filterPanel.filterOptions.get(holder.selectedKey));
		return convertView;
	}
}
