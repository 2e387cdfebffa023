/*
 * Toggles whether the user follows the shopping area from the header button. It sends the follow
 * request, then updates the button and the page's favorited flag at once, without waiting for a
 * reply; the callback is built with a null activity. The view then pops to 1.2 scale, and
 * FavoriteAnimatorListener blocks taps until it shrinks back.
 */
package unnamed;

import android.view.View;

import com.tortador.backend.CancelableCallback;
import com.tortador.instorz.R;
import com.tortador.instorz.ShoppingAreaActivity;

public class ShoppingAreaFavoriteListener implements View.OnClickListener {
	final ShoppingAreaActivity activity;

	public ShoppingAreaFavoriteListener(ShoppingAreaActivity self) {
		activity = self;
	}

	public void onClick(View view) {
		if (view.getTag() != null) {
			ShoppingAreaHeaderHolder holder = (ShoppingAreaHeaderHolder) view.getTag();
			// The request sends the inverse of the current flag, so the flag must be read before
			// setFavorited flips it below. Example: favorited true sends false, and the button
			// then gets rounded_icon_bkg with an icon_black1 icon.
			ShoppingAreaActivity.getApp(activity).getRequestWrapper().followStore(ShoppingAreaActivity.getFavoriteInput(activity),
					new CancelableCallback<>(null,"followshoparea"),
					!ShoppingAreaActivity.getShoppingAreaPage(activity).isFavorited());
			if (ShoppingAreaActivity.getShoppingAreaPage(activity).isFavorited()) {
				ShoppingAreaHeaderHolder.getFollowContainer(holder).setBackgroundDrawable(activity.getResources()
						.getDrawable(R.drawable.rounded_icon_bkg));

				holder.followIcon.setTextColor(activity.getResources()
						.getColor(R.color.icon_black1));
				ShoppingAreaActivity.getShoppingAreaPage(activity).setFavorited(false);
			}
			else {
				ShoppingAreaHeaderHolder.getFollowContainer(holder).setBackgroundDrawable(activity.getResources()
						.getDrawable(R.drawable.rounded_red_icon_bkg));

				holder.followIcon.setTextColor(activity.getResources().getColor(R.color.white));
				ShoppingAreaActivity.getShoppingAreaPage(activity).setFavorited(true);
			}

			view.animate().scaleX(1.2f).scaleY(1.2f).setDuration(200).
					setListener(new FavoriteAnimatorListener(this,view));
		}
	}
}
