/*
 * Fills the option grid of one filter group with one cell per option string of the group's key.
 * Each bind tags the cell with a FilterOptionViewHolder, attaches the panel's shared click
 * listener and then styles the cell from FilterPanel.selectedOptions. While the panel's
 * resetRequested flag is set, every bound cell is cleared and its option removed from the
 * selection. The flag drops once the selection is empty, after which cells are styled from the map
 * again.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortador.instorz.R;

import java.util.ArrayList;
import java.util.List;

class FilterOptionAdapter extends BaseAdapter {
	final FilterPanel filterPanel;

	FilterOptionAdapter(FilterPanel filterPanel) {
		this.filterPanel = filterPanel;
	}
	
	/**
	 * Filter key of the group currently bound; it is set together with options in setOptions.
	 */
	private String key;
	public List<String> options = new ArrayList<String>();
	
	public void setOptions(String key, List<String> options) {
		this.key = key;
		this.options = options;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list from setOptions, as for a key missing from filterOptions, yields an empty
		// grid.
		return this.options == null ? 0 : this.options.size();
	}
	
	@Override
	public Object getItem(int position) {
		return this.options == null ? null : this.options.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FilterOptionViewHolder holder;
		if(convertView == null) {
			convertView = this.filterPanel.inflater.inflate(R.layout.filter_single_item, parent, false);
			holder = new FilterOptionViewHolder(this);
			holder.titleView = (TextView)convertView.findViewById(R.id.filter_id);
			convertView.setTag(holder);
		}
		else {
			holder = (FilterOptionViewHolder)convertView.getTag();
		}
		//bind the option to the holder
		holder.key = this.filterPanel.toKey(this.key);
		holder.option = this.options.get(position);
		holder.titleView.setText(holder.option);
		
		// One listener instance serves every cell and finds its data through the tag set above.
		convertView.setOnClickListener(this.filterPanel.getItemClickListener());
		
		//reset
		if(this.filterPanel.resetRequested) {
			convertView.setBackgroundDrawable(this.filterPanel.activity.getResources().getDrawable(R.drawable.settingsbuttonbackground));
			holder.titleView.setTextColor(this.filterPanel.activity.getResources().getColor(R.color.small_font_color));
			holder.selected = false;
			if(this.filterPanel.selectedOptions.get(holder.key)!=null) {
				this.filterPanel.selectedOptions.get(holder.key).remove(holder.option);
				if(this.filterPanel.selectedOptions.get(holder.key).size() == 0) this.filterPanel.selectedOptions.remove(holder.key);
			}
		}
		// The flag stays set while any selection remains, so cells bound afterwards keep being
		// cleared. For example, with two options selected, the first cleared cell leaves one
		// entry, and the second empties the map and ends the reset.
		if(this.filterPanel.resetRequested && this.filterPanel.selectedOptions.isEmpty()) this.filterPanel.resetRequested = false;
		
		if(!this.filterPanel.resetRequested) {
			// Outside a reset, a cell is green only if its option is listed under its key. Every
			// other case falls back to the plain style, so a recycled cell never keeps a stale
			// highlight.
			if(this.filterPanel.selectedOptions.get(holder.key)!=null) {
				if(this.filterPanel.selectedOptions.get(holder.key).contains(holder.option)) {
					convertView.setBackgroundDrawable(this.filterPanel.activity.getResources().getDrawable(R.drawable.green_clickable_bkg));
					holder.titleView.setTextColor(this.filterPanel.activity.getResources().getColor(R.color.white));
					holder.selected = true;
				}
				else {
					convertView.setBackgroundDrawable(this.filterPanel.activity.getResources().getDrawable(R.drawable.settingsbuttonbackground));
					holder.titleView.setTextColor(this.filterPanel.activity.getResources().getColor(R.color.small_font_color));
					holder.selected = false;
				}
			}
			else {//default state
				convertView.setBackgroundDrawable(this.filterPanel.activity.getResources().getDrawable(R.drawable.settingsbuttonbackground));
				holder.titleView.setTextColor(this.filterPanel.activity.getResources().getColor(R.color.small_font_color));
				holder.selected = false;
			}
		}
		return convertView;
	}
}
