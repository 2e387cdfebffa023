/*
 * Dialog button listener that holds an UpdateDialogFragment and does nothing on click, so pressing
 * the button has no effect beyond the dialog's own handling.
 */
package unnamed;

import android.content.DialogInterface;

class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    final UpdateDialogFragment dialog;

    EmptyDialogClickListener(UpdateDialogFragment dialogFragment) {
        this.dialog = dialogFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
    }
}
