/*
 * Toggles one filter option when its cell is tapped, switching the cell between the green selected
 * style and the plain style and keeping FilterPanel.selectedOptions in step. The cell's tag must
 * be the FilterOptionViewHolder set by FilterOptionAdapter, which supplies the key, the option and
 * its current state.
 */
package unnamed;

import android.view.View;

import com.tortador.instorz.R;

import java.util.ArrayList;
import java.util.List;

public class FilterItemClickListener implements View.OnClickListener {
	final FilterPanel filterPanel;

	public FilterItemClickListener(FilterPanel filterPanel) {
		this.filterPanel = filterPanel;
	}

	@Override
	public void onClick(View v) {
		FilterOptionViewHolder holder = (FilterOptionViewHolder)v.getTag();
		if(holder.selected) {
			v.setBackgroundDrawable(filterPanel.activity.getResources().getDrawable(R.drawable.settingsbuttonbackground));
			holder.titleView.setTextColor(filterPanel.activity.getResources().getColor(R.color.small_font_color));
			holder.selected = false;
			List<String> option = filterPanel.selectedOptions.get(holder.key);
			
			if(option!=null ) {
				option.remove(holder.option);
				// A key whose last option is removed leaves the map, so a cleared selection is an
				// empty map, which the reset check in FilterOptionAdapter relies on.
				if(option.size() == 0) {
					filterPanel.selectedOptions.remove(holder.key);
				}
			}
		}
		else {
			v.setBackgroundDrawable(filterPanel.activity.getResources().getDrawable(R.drawable.green_clickable_bkg));
			holder.titleView.setTextColor(filterPanel.activity.getResources().getColor(R.color.white));
			holder.selected = true;
			// selectedOptions must already exist here; show() creates it through resetSelection
			// before the panel appears.
			List<String> option = filterPanel.selectedOptions.get(holder.key);
			
			if(option==null) {
				option = new ArrayList<String>();
				filterPanel.selectedOptions.put(holder.key, option);
			}
			option.add(holder.option);
		}
	}
}
