/*
 * A click listener built with the NetworkErrorDialog it belongs to. The dialog is stored at
 * construction, and the click body is empty.
 */
package unnamed;

import android.content.DialogInterface;

class NetworkDialogCancelListener implements DialogInterface.OnClickListener {
    final NetworkErrorDialog dialog;

    NetworkDialogCancelListener(NetworkErrorDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Has no action of its own; the AlertDialog closes on the button press anyway.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
    }
}
