/*
 * A dialog button listener that writes back into CallButtonClickListener's state before it closes
 * the dialog.
 */
package unnamed;

import android.content.DialogInterface;

/**
 * Cancel button of the owner's dialog.
 */
class PhoneChooserCancelListener implements android.content.DialogInterface.OnClickListener {
    final CallButtonClickListener owner;

    PhoneChooserCancelListener(CallButtonClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        // Puts the owner's choice back to item 0 before closing.
        owner.selectedItem=0;
        // cancel, unlike dismiss, also fires any cancel listener set on the dialog.
        dialog.cancel();
    }
}
