/*
 * Forwards every click on its view to the activity's onBackPressed, so the view acts as a back
 * button.
 */
package unnamed;

import android.view.View;

import com.tortador.instorz.ShopAreaStoresActivity;

public class ShopAreaStoresBackListener implements View.OnClickListener {
	final ShopAreaStoresActivity activity;

	public ShopAreaStoresBackListener(ShopAreaStoresActivity self) {
		activity = self;
	}

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}

}
