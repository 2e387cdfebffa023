/*
 * Swallows every touch while the activity reports a fling in progress. Otherwise it lets touches
 * through and clears the touching flag on any move or scroll event.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.tortador.instorz.ShoppingAreaActivity;

public class ShoppingAreaTouchListener implements View.OnTouchListener{
	final ShoppingAreaActivity activity;
	public ShoppingAreaTouchListener(ShoppingAreaActivity self) {
		activity = self;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean consume = false;
		if (ShoppingAreaActivity.isFlinging(activity)) {
			consume = true;
		}
		else if (event != null) {
			if (event.getAction() == MotionEvent.ACTION_SCROLL
					|| event.getAction() == MotionEvent.ACTION_MOVE) {
				ShoppingAreaActivity.setTouching(activity, false);
			}
		}

		return consume;
	}

}
