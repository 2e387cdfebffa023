/*
 * Toggles whether the displayed offer is saved when the heart control is tapped, and does nothing
 * while offline. The offer page's favorited flag picks the direction. Each direction sends the
 * save or unsave request, restyles the save container and icon, flips the flag, updates the
 * saved-offers cache, and copies the flag to the app's current offer snippet if there is one. The
 * tapped view then pops to 1.2 scale over 200 ms.
 */
package unnamed;

import android.view.View;

import com.tortador.backend.CancelableCallback;
import com.tortador.instorz.Instorzapp;
import com.tortador.instorz.OfferDetailActivity;
import com.tortador.instorz.R;

public class OfferFavoriteClickListener implements View.OnClickListener {
    final OfferDetailActivity activity;

    public OfferFavoriteClickListener(OfferDetailActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        if (OfferDetailActivity.getApp(this.activity).isNetworkConnected()) {
            if (OfferDetailActivity.getOfferPage(this.activity).isFavorited()) {
                // The view is restyled right after the call, before any reply, and the callback
                // receives null in place of a listener.
                OfferDetailActivity.getApp(this.activity).getRequestWrapper().unSaveOffer(OfferDetailActivity.favoriteInputOf(this.activity), new CancelableCallback<>(null, "saveofferrequest"));
                OfferDetailActivity.getSaveContainer(this.activity).setBackgroundResource(R.drawable.rounded_icon_bkg);
                OfferDetailActivity.getSaveIcon(this.activity).setTextColor(this.activity.getResources().getColor(R.color.icon_black1));
                OfferDetailActivity.getSaveIcon(this.activity).setText(this.activity.getResources().getString(R.string.heart_thin));
                OfferDetailActivity.getOfferPage(this.activity).setFavorited(false);
                // Removal is keyed by offer id and store id, while adding in the other branch
                // takes the offer snippet and its store view.
                Instorzapp.savedOffersCache.removeSnippet(OfferDetailActivity.getOfferId(this.activity), OfferDetailActivity.getStoreId(this.activity));
                // The app's offerSnippet can be null, so the flag is copied only when one exists.
                if (OfferDetailActivity.getApp(this.activity).offerSnippet != null) {
                    OfferDetailActivity.getApp(this.activity).offerSnippet.favorited = false;
                }
            } else {
                OfferDetailActivity.getApp(this.activity).getRequestWrapper().saveOffer(OfferDetailActivity.favoriteInputOf(this.activity), new CancelableCallback<>(null, "saveofferrequest"));
                OfferDetailActivity.getSaveContainer(this.activity).setBackgroundResource(R.drawable.rounded_red_icon_bkg);
                OfferDetailActivity.getSaveIcon(this.activity).setTextColor(this.activity.getResources().getColor(R.color.white));
                OfferDetailActivity.getSaveIcon(this.activity).setText(this.activity.getResources().getString(R.string.heart_fill));
                OfferDetailActivity.getOfferPage(this.activity).setFavorited(true);
                Instorzapp.savedOffersCache.addSnippetToStore(OfferDetailActivity.getOfferPage(this.activity).getOfferSnippet(), OfferDetailActivity.getOfferPage(this.activity).getStoreOfferView());
                if (OfferDetailActivity.getApp(this.activity).offerSnippet != null) {
                    OfferDetailActivity.getApp(this.activity).offerSnippet.favorited = true;
                }
            }
            // The pop runs on every online tap in either direction. OfferFavoriteAnimatorListener
            // keeps the view unclickable for those 200 ms and then scales it back to 1.0.
            view.animate().scaleX(1.2f).scaleY(1.2f).setDuration(200L).setListener(new OfferFavoriteAnimatorListener(this, view));
        }
    }
}
