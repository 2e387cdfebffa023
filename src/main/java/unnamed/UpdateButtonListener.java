/*
 * Handles the Update button of UpdateDialogFragment: it sends a view intent for the market URI
 * through the fragment and leaves closing the dialog, and what follows, to the dialog itself.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Opens the app's Play Store page. The dialog closes on the click, and
 * UpdateDialogFragment.onDismiss does the follow-up.
 */
class UpdateButtonListener implements DialogInterface.OnClickListener {
    final UpdateDialogFragment fragment;

    UpdateButtonListener(UpdateDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(ShareUris.getMarketUri());
        // With no app for the market URI the exception is dropped.
        try {
            // This goes through the fragment's startActivity, which needs the fragment to still be
            // attached to its activity when the button is clicked.
            fragment.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }
}
