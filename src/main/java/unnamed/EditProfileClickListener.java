/*
 * Starts EditProfileActivity on click, using the activity of the held ProfileFragment.
 * ProfileFragment.bindEditProfile attaches this listener to the edit-profile row.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.tortador.instorz.EditProfileActivity;

class EditProfileClickListener implements View.OnClickListener {
    final ProfileFragment fragment;

    EditProfileClickListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
	Intent intent = new Intent(fragment.getActivity(), EditProfileActivity.class);
	fragment.getActivity().startActivity(intent);
    }
}
