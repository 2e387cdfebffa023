/*
 * Handles the rate dialog's accept button. It records gplay_rated as true, tries to open the link
 * from ShareUris.getMarketUri in an app that can view it, and closes the dialog.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

class RateNowListener implements DialogInterface.OnClickListener {
    final RateDialogFactory factory;
    private final SharedPreferences.Editor editor;
    private final Context context;

    RateNowListener(RateDialogFactory rateDialogFactory, SharedPreferences.Editor editor, Context context) {
        this.factory = rateDialogFactory;
        this.editor = editor;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The flag is committed before the launch, so it is stored even when no app can handle the
        // link and the exception is swallowed.
        this.editor.putBoolean("gplay_rated", true).commit();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(ShareUris.getMarketUri());
        try {
            this.context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
        dialog.dismiss();
    }
}
