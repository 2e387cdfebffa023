/*
 * Listener for the store detail directions button animation. StoreDirectionsClickListener owns it,
 * and the owner's activity supplies the store page. When the animation ends, the view is made
 * clickable and shrunk, and a directions share event is logged for the store id. The app then
 * opens a map from the user's last known position to the store's coordinates, labelled with the
 * store name.
 */
package unnamed;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.view.View;

import com.tortador.instorz.Instorzapp;
import com.tortador.instorz.StoreDetailActivity;

/**
 * Opens the map once the directions button's grow animation ends.
 */
class StoreDirectionsAnimationListener implements AnimatorListener
{
	final StoreDirectionsClickListener owner;
	private final View view;
	
	StoreDirectionsAnimationListener(StoreDirectionsClickListener owner, View v)
	{
		this.owner = owner;
		this.view = v;
	}

	@Override
	public void onAnimationCancel(Animator animation) {}

	@Override
	public void onAnimationEnd(Animator animation)
	{
		// Undoes onAnimationStart, so the button accepts taps again before the map opens.
		view.setClickable(true);
		// The listener is detached before the shrink-back, so that second animation does not call
		// this method again.
		view.animate().setListener(null);
		view.animate().scaleX(1f).scaleY(1f);

		// The store coordinates are read from the activity's store page when the animation ends,
		// not when the button was tapped.
		double lat = StoreDetailActivity.getStorePage(owner.activity).getLatitude();
		double lon = StoreDetailActivity.getStorePage(owner.activity).getLongitude();
		// These stay 0,0 when no location has been recorded, and openMap receives that as the user
		// position.
		double userLat = 0;
		double userLon = 0;
		if (Instorzapp.lastKnownLocation != null)
		{
			userLat = Instorzapp.lastKnownLocation.getLatitude();
			userLon = Instorzapp.lastKnownLocation.getLongitude();
		}
		StoreDetailActivity.getApp(owner.activity).logShareEvent("direction", "store", StoreDetailActivity.getStoreId(owner.activity));
		StoreDetailActivity.getApp(owner.activity).openMap(owner.activity, userLat, userLon,
				  lat, lon, StoreDetailActivity.getStorePage(owner.activity).getStoreName());
	}

	@Override
	public void onAnimationRepeat(Animator animation) {}

	@Override
	public void onAnimationStart(Animator animation)
	{
		// Blocks repeat taps until the animation ends.
		view.setClickable(false);
	}
}
