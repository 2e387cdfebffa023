/*
 * Builds a rate-the-app alert that the back key cannot cancel, so the user must pick Rate Now,
 * Remind Later or No, Thanks. Each button's listener records the choice in preferences and then
 * closes the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;

public class RateDialogFactory {

    public Dialog createRateDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // All three buttons share this editor on instorz_preferences.
        SharedPreferences.Editor editor = context.getSharedPreferences("instorz_preferences", Context.MODE_PRIVATE).edit();
        builder.setMessage("If you enjoy using " + "inStorz" + ", please take a moment to rate the app. " + "Thank you for your support!").setTitle("Rate " + "inStorz").setIcon(context.getApplicationInfo().icon).setCancelable(false).setPositiveButton("Rate Now", new RateNowListener(this, editor, context)).setNeutralButton("Remind Later", new RemindLaterListener(this, editor)).setNegativeButton("No, Thanks", new NoThanksListener(
                this, editor));
        // The dialog is only created here; the caller has to show it.
        return builder.create();
    }
}
