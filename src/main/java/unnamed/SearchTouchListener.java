/*
 * Puts the location bar into edit mode on the first touch of the search field: it focuses the
 * field, shows its cursor, hides the filter and offers buttons, and asks for the soft keyboard.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class SearchTouchListener implements android.view.View.OnTouchListener {
	final NearbyFragment fragment;
	
	SearchTouchListener(NearbyFragment nearbyFragment) {
		fragment = nearbyFragment;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
			// Checking the filter buttons' visibility limits this to the first touch; once they
			// are GONE, later touches skip the block.
			if(fragment.filterIconRoot.getVisibility() != View.GONE) {
			if(fragment.searchText.requestFocus()){
				
				fragment.searchText.setCursorVisible(true);
				fragment.filterIconRoot.setVisibility(View.GONE);
				fragment.onlyOfferContainer.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager)fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(fragment.searchText, InputMethodManager.SHOW_IMPLICIT);
			}	}
			
		}
		// Returning false lets the EditText handle the touch as usual.
		return false;
	}

}
