/*
 * Steps through the two-panel tutorial overlay on touch. A touch at step 1 swaps the offer panel
 * for the scroll panel; the next touch hides the overlay and stores "offertutorial" as true, so
 * shouldShowTutorial returns false afterwards.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

class TutorialTouchListener implements android.view.View.OnTouchListener {

	final NearbyFragment fragment;
	
	TutorialTouchListener(NearbyFragment nearbyFragment) {
		fragment = nearbyFragment;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		if(event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
			if(fragment.tutorialStep == 1) {
				fragment.offerTutorialRoot.setVisibility(View.GONE);
				fragment.scrollTutorialRoot.setVisibility(View.VISIBLE);
				fragment.tutorialStep++;
			} else {
				fragment.offerTutorial.setVisibility(View.GONE);
				fragment.getActivity().getSharedPreferences("instorz_preferences", Context.MODE_PRIVATE).edit().putBoolean("offertutorial", true).commit();
			}
		}
		
		// Every touch is consumed, so it is not handled as unused by the overlay.
		return true;
	}

}
