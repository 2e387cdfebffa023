/*
 * Makes a tapped view act like the system back key by calling the other-store activity's
 * onBackPressed.
 */
package unnamed;

import android.view.View;

import com.tortador.instorz.OtherStoreActivity;

public class OtherStoreBackListener implements View.OnClickListener {
    final OtherStoreActivity activity;

    public OtherStoreBackListener(OtherStoreActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();

    }

}
