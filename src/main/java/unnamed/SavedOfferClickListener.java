/*
 * Opens SavedOfferActivity on click, using the activity of the ProfileFragment it was built with
 * both as the Intent's context and as the launcher.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.tortador.instorz.SavedOfferActivity;

class SavedOfferClickListener implements android.view.View.OnClickListener {

	final ProfileFragment fragment;
	
	SavedOfferClickListener(ProfileFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onClick(View v) {
		final Intent intent = new Intent(fragment.getActivity(), SavedOfferActivity.class);
        fragment.getActivity().startActivity(intent);
	}

}
