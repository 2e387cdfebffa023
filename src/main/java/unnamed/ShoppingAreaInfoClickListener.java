/*
 * Handles a tap on the shopping area info button. It marks the activity as flinging and touching,
 * cancels the pending category request, and grows the button to 1.4x over 200 ms.
 * ShoppingAreaInfoAnimatorListener does the scroll and the restore when that animation ends.
 */
package unnamed;

import android.view.View;

import com.tortador.instorz.ShoppingAreaActivity;

public class ShoppingAreaInfoClickListener implements View.OnClickListener {
	final ShoppingAreaActivity activity;

	public ShoppingAreaInfoClickListener(ShoppingAreaActivity self) {
		activity = self;
	}

	public void onClick(View view) {
		// While flinging is set, the touch listener consumes every touch. Any category request is
		// cancelled before the scroll.
		ShoppingAreaActivity.setFlinging(activity,true);
		ShoppingAreaActivity.setTouching(activity,true);
		ShoppingAreaActivity.getApp(activity).getRequestWrapper().cancelRequest(
				"shopareacategoryreq");
		view.animate().scaleX(1.4f).scaleY(1.4f).setDuration(200)
				.setListener(new ShoppingAreaInfoAnimatorListener(this,view));

	}
}
