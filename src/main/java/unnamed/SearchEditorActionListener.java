/*
 * Runs a text search when the keyboard's search action fires. It drops focus, hides the keyboard
 * and restores the filter buttons that SearchTouchListener hid. A reload through onResult, with
 * the default offers-only setting, happens only when the text differs from the last submitted
 * query.
 */
package unnamed;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class SearchEditorActionListener implements android.widget.TextView.OnEditorActionListener {
	
	final NearbyFragment fragment;
	
	SearchEditorActionListener(NearbyFragment nearbyFragment) {
		fragment = nearbyFragment;
	}
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
        	fragment.searchText.setCursorVisible(false);
        	fragment.searchText.clearFocus();
        	InputMethodManager imm = (InputMethodManager)fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);                        	
        	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        	fragment.filterIconRoot.setVisibility(View.VISIBLE);
        	fragment.onlyOfferContainer.setVisibility(View.VISIBLE);
        	String text = fragment.searchText.getText().toString();
        	// The null check guards the submitted text before it is compared and stored.
        	if(text == null)
        		text = "";
        	
        	// Submitting unchanged text, for example "shoes" twice, skips the refetch; cancelling
        	// the pending request first keeps a stale page from arriving.
        	if(!fragment.lastQuery.equals(text)) {
        		fragment.app.getRequestWrapper().cancelRequest("nearbyReq");
        		fragment.getRequest().setText(text);
	        	fragment.lastQuery = text;

	        	fragment.onResult(AppConfig.defaultOnlyOffers);
        	}
        }
		
		// Returning false leaves the action unconsumed, so the platform's default handling still
		// runs.
		return false;
	}
}
