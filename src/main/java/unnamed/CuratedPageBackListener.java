/*
 * Click listener bound to one CuratedPageActivity; each click goes to that activity's back
 * handling.
 */
package unnamed;

import android.view.View;

import com.tortador.instorz.CuratedPageActivity;

public class CuratedPageBackListener implements View.OnClickListener {

    final CuratedPageActivity activity;

    public CuratedPageBackListener(CuratedPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The on-screen back button behaves exactly like the system Back key.
        activity.onBackPressed();
    }
}
