/*
 * Handles the rate dialog's neutral button by committing 5 under the sess2nxt_rateus key and
 * closing the dialog. NoThanksListener writes 100 under the same key instead.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class RemindLaterListener implements DialogInterface.OnClickListener {
    final RateDialogFactory factory;
    private final SharedPreferences.Editor editor;

    RemindLaterListener(RateDialogFactory rateDialogFactory, SharedPreferences.Editor editor) {
        this.factory = rateDialogFactory;
        this.editor = editor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.editor.putInt("sess2nxt_rateus", 5).commit();
        dialog.dismiss();
    }
}
