/*
 * Acts on a tapped suggestion row by reading the SuggestionViewHolder from the view's tag, so
 * untagged views are ignored. What it does depends on HomeScreen's suggestion type. For 0 it
 * copies the row text into the search field and submits it through the search fragment. For 1 it
 * opens a shopping area screen, a filtered search or a plain text search, chosen by the
 * suggestion's own type. Other suggestion type values do nothing.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.tortador.db.SearchAutoCompleteAppData;
import com.tortador.instorz.HomeScreen;
import com.tortador.instorz.ShoppingAreaActivity;

public class SuggestionClickListener implements View.OnClickListener{
	
	final HomeScreen screen;
	
	SuggestionClickListener(HomeScreen screen) {
		this.screen = screen;
	}
	
	@Override
	public void onClick(View v) {
		
		if(v.getTag()!=null){
			SuggestionViewHolder holder = (SuggestionViewHolder) v.getTag();
			if(HomeScreen.getSuggestionType(this.screen) == 0){
				// locality type
				HomeScreen.getSearchText(this.screen).setText(holder.suggestionText.getText());
                HomeScreen.getSearchText(this.screen).setCursorVisible(false);
                SearchFragment frag = (SearchFragment) this.screen.fragments.get(0);
                // Null when the search page's fragment has been destroyed; the tap then only fills
                // the field.
                if (frag != null) {
                	HomeScreen.getSearchText(this.screen).clearFocus();
                    frag.submitSearch();
                }
			}else if(HomeScreen.getSuggestionType(this.screen) == 1) {

                SearchAutoCompleteAppData sAppData = holder.suggestion;

                // Shopping areas open ShoppingAreaActivity directly, without going through the
                // search fragment.
                if(sAppData.getSuggestionType().equals("SHOPPING_AREA")){

                    Intent shopareadetailintent= new Intent(this.screen, ShoppingAreaActivity.class);

                    shopareadetailintent.putExtra("shopareaname", sAppData.getSuggestion());
                    shopareadetailintent.putExtra("startref", "homescreen_searchsug_shoparea");

                    this.screen.startActivity(shopareadetailintent);

                }else if (sAppData.getSuggestionType().equals("STORE_NAME") || sAppData.isDefaultFilter || sAppData.getSuggestionType().equals("PRODUCT_TYPE") || sAppData.getSuggestionType().equals("CATEGORY")) {
                    // Store names, product types, categories and default filters go to
                    // openFilteredSearch, which passes the type on as filtersearchtype; every
                    // other type falls back to a plain text search.
                    if (this.screen.fragments.get(0) != null) {
                        ((SearchFragment) this.screen.fragments.get(0)).openFilteredSearch(holder.suggestion.getSuggestion(), holder.suggestion.getSuggestionType());
                    }
                } else {
                    //Filter search text through text
                    if (this.screen.fragments.get(0) != null) {
                        ((SearchFragment) this.screen.fragments.get(0)).openTextSearch(holder.suggestionText.getText());
                    }
                }

			}		
		}		
	}

}
