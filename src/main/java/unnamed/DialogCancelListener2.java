package unnamed;

import android.content.DialogInterface;

/**
 * Deliberately empty: the click closes the dialog, and ErrorDialogFragment.onDismiss does the
 * follow-up.
 */
class DialogCancelListener2 implements DialogInterface.OnClickListener {
    final ErrorDialogFragment fragment;

    DialogCancelListener2(ErrorDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // cancelled
    }
}
