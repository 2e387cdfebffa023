/*
 * Records the index of the picked dialog item in the selectedItem field of the
 * CallButtonClickListener it was created with, and does nothing else.
 */
package unnamed;

import android.content.DialogInterface;

class ChoiceClickListener implements DialogInterface.OnClickListener {
    final CallButtonClickListener callButtonClickListener;

    ChoiceClickListener(CallButtonClickListener callButtonClickListener) {
        this.callButtonClickListener = callButtonClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.callButtonClickListener.selectedItem = which;
    }
}
