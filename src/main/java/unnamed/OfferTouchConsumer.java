/*
 * Touch listener that returns true for every event. The view it is attached to therefore consumes
 * all touches, and none reach that view's own click handling or the views behind it.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.tortador.instorz.OfferDetailActivity;

public class OfferTouchConsumer implements View.OnTouchListener {

    final OfferDetailActivity activity;

    public OfferTouchConsumer(OfferDetailActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
