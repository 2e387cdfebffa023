/*
 * Receives the outcome of a Facebook share dialog started from the offer detail screen and only
 * logs it. Errors are logged at error level with the exception's text and successes at info level,
 * both under the tag Activity. Neither path changes the screen or retries.
 */
package unnamed;

import android.os.Bundle;
import android.util.Log;

import com.facebook.widget.FacebookDialog;
import com.tortador.instorz.OfferDetailActivity;

public class FacebookShareCallback implements FacebookDialog.Callback {
    final OfferDetailActivity activity;

    public FacebookShareCallback(OfferDetailActivity activity) {
        this.activity = activity;
    }

    @Override // com.facebook.widget.FacebookDialog.Callback
    public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
        Log.e("Activity", String.format("Error: %s", error.toString()));
    }

    @Override // com.facebook.widget.FacebookDialog.Callback
    public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
        Log.i("Activity", "Success!");
    }
}
