/*
 * Reacts to a tap on the directions control only when both coordinates are nonzero; if either
 * latitude or longitude is exactly 0.0, the tap does nothing. Otherwise the view grows to 1.2
 * scale over 200 ms under a ShoppingAreaDirectionsAnimationListener.
 */
package unnamed;

import android.view.View;

import com.tortador.instorz.ShoppingAreaActivity;

public class ShoppingAreaDirectionsClickListener implements View.OnClickListener {
	final ShoppingAreaActivity activity;

	public ShoppingAreaDirectionsClickListener(ShoppingAreaActivity self) {
		activity = self;
	}

	public void onClick(View v) {
		if (ShoppingAreaActivity.getShoppingAreaPage(activity).getLatitude() != 0.0
				&& ShoppingAreaActivity.getShoppingAreaPage(activity).getLongitude() != 0.0) {
			v.animate().scaleX(1.2f).scaleY(1.2f).setDuration(200)
					.setListener(new ShoppingAreaDirectionsAnimationListener(this,v));
		}
	}
}
