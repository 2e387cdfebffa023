/*
 * Click listener that makes a button on the favorite-stores screen act like the system back key by
 * calling onBackPressed.
 */
package unnamed;

import android.view.View;

import com.tortador.instorz.FavoriteStoreActivity;

public class FavoriteStoreBackListener implements View.OnClickListener {
	final FavoriteStoreActivity activity;

	public FavoriteStoreBackListener(FavoriteStoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}
}
