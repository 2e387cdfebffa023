/*
 * A click listener built with the LocationServicesDialog it belongs to. The dialog reference is
 * stored at construction, and the click body is empty.
 */
package unnamed;

import android.content.DialogInterface;

class LocationDialogCancelListener implements DialogInterface.OnClickListener {
    final LocationServicesDialog dialog;
    LocationDialogCancelListener(LocationServicesDialog dialog) {
        this.dialog = dialog;
    }
    /**
     * Has no action of its own; the AlertDialog closes on the button press anyway.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
