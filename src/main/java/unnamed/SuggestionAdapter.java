/*
 * List adapter that reads HomeScreen.displayedSuggestions at call time for its count, items and
 * row contents, so the screen must call notifyDataSetChanged after it changes that list. Rows are
 * recycled through a SuggestionViewHolder kept as the view's tag. Each bind stores the current
 * suggestion in the holder, where SuggestionClickListener reads it.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortador.instorz.HomeScreen;
import com.tortador.instorz.R;

public class SuggestionAdapter extends BaseAdapter{
	
	final HomeScreen screen;
	public SuggestionAdapter(HomeScreen screen) {
		super();
		this.screen = screen;

	}

	@Override
	public int getCount() {
		

		return this.screen.displayedSuggestions.size();
	}

	@Override
	public Object getItem(int position) {
		
		return this.screen.displayedSuggestions.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		// The id is the position, so ids don't follow an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		SuggestionViewHolder holder = null;
		
		// first time creating view
		if(convertView == null){
			convertView = HomeScreen.getInflater(this.screen).inflate(R.layout.suggestion_item, parent, false);
			holder = new SuggestionViewHolder(this);
			
			holder.suggestionText = (TextView) convertView.findViewById(R.id.suggestion_text);
			holder.suggestionType = (TextView) convertView.findViewById(R.id.suggestion_type);
			


			convertView.setTag(holder);
		}else{
			// A recycled row already carries its holder from the first branch, so only the texts
			// and the suggestion need rebinding.
			holder = (SuggestionViewHolder) convertView.getTag();
		}
		
		
		
		// now change the values of the already holded items in convert view
		holder.suggestionText.setText(this.screen.displayedSuggestions.get(position).getSuggestion());
		holder.suggestionType.setText((this.screen.displayedSuggestions.get(position).getTypeDisplay()));
		holder.suggestion = this.screen.displayedSuggestions.get(position);
		// A new listener is made on every bind. It reads the holder from the tag at click time, so
		// it acts on whichever suggestion the row shows at that moment.
		convertView.setOnClickListener(new SuggestionClickListener(this.screen));
		
		return convertView;
	}

}
