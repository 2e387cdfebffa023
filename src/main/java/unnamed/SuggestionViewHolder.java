/*
 * Per-row cache for SuggestionAdapter holding the two text views and the bound suggestion, which
 * SuggestionClickListener reads on tap.
 */
package unnamed;

import android.widget.TextView;

import com.tortador.db.SearchAutoCompleteAppData;

class SuggestionViewHolder{
	
	final SuggestionAdapter owner;
	TextView suggestionText;
	TextView suggestionType;
	
	SearchAutoCompleteAppData suggestion;
	SuggestionViewHolder(SuggestionAdapter owner) {
		super();
		this.owner = owner;
	}

}
