/*
 * A click handler that calls superOnBackPressed on the shopping area activity. The clicked view is
 * ignored.
 */
package unnamed;

import android.view.View;

import com.tortador.instorz.ShoppingAreaActivity;

public class ShoppingAreaBackListener implements View.OnClickListener {
	final ShoppingAreaActivity activity;

	public ShoppingAreaBackListener(ShoppingAreaActivity self) {
		activity = self;
	}

	public void onClick(View view) {
		// Leaves the screen through superOnBackPressed, not onBackPressed.
		activity.superOnBackPressed();
	}
}
