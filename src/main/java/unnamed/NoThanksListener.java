/*
 * Handles the rate dialog's decline button by committing 100 under the sess2nxt_rateus key and
 * closing the dialog. RemindLaterListener writes 5 under the same key instead.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class NoThanksListener implements DialogInterface.OnClickListener {
    final RateDialogFactory factory;
    private final SharedPreferences.Editor editor;

    NoThanksListener(RateDialogFactory rateDialogFactory, SharedPreferences.Editor editor) {
        this.factory = rateDialogFactory;
        this.editor = editor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.editor.putInt("sess2nxt_rateus", 100).commit();
        dialog.dismiss();
    }
}
