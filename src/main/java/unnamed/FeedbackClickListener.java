/*
 * Forwards a click on the feedback row to ProfileFragment.sendFeedback, which builds and starts
 * the email intent.
 */
package unnamed;

import android.view.View;

class FeedbackClickListener implements View.OnClickListener {
    final ProfileFragment fragment;

    FeedbackClickListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
	fragment.sendFeedback();
    }
}
