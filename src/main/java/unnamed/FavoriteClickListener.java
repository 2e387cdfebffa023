/*
 * Toggles an offer's saved state when its heart is tapped. It flips the snippet's favorited flag,
 * updates the app-wide savedOffersCache, and sends a save or unsave request tagged with a position
 * ref. It then adjusts the store's savedOfferCount, swaps the heart glyph and colour, and starts a
 * scale animation. The tapped row's SnippetViewHolder comes from the view tag that
 * OfferListAdapter.getView puts on the bookmark container. The app, activity, lastQuery and the
 * isDirty flag all come from the controller.
 */
package unnamed;

import android.view.View;

import com.tortador.backend.CancelableCallback;
import com.tortador.backend.UserFavoriteDataInput;
import com.tortador.data.OfferSnippet;
import com.tortador.data.StoreOfferView;
import com.tortador.instorz.Instorzapp;
import com.tortador.instorz.R;

import java.util.ArrayList;

class FavoriteClickListener implements View.OnClickListener {

	final StoreOfferListController controller;

	FavoriteClickListener(StoreOfferListController controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(View v) {

		// With no network the tap is ignored, so the local flags, cache and icon never change
		// without a request being sent.
		if (controller.app.isNetworkConnected() == false) {
			return;
		}
		SnippetViewHolder vh = (SnippetViewHolder) v.getTag();
		// offerIndex is the snippet's index in the store's list; getView sets it to the row
		// position minus one, skipping the pad row.
		OfferSnippet of = vh.store.getOfferSnippets().get(vh.offerIndex);
		if (of.favorited == true) {
			// if already favorited then unsave
			Instorzapp.savedOffersCache
					.removeSnippet(of.id, vh.store.getStoreId());
			of.favorited = false;

			UserFavoriteDataInput req = controller.getFavoriteInput();
			// Integer division groups stores by six and offers by three. For example, lastQuery
			// "shoes", storePosition 13 and offerIndex 4 give "shoes_2_1_13_4".
			req.setRef(controller.lastQuery + "_" + (vh.storePosition / 6)
					+ "_" + (vh.offerIndex / 3) + "_" + vh.storePosition
					+ "_" + vh.offerIndex);
			req.userId = Instorzapp.getUserId();
			req.setEntityType("Offer");
			req.setEntityId(of.getId());
			// No listener is passed to the callback, so nothing here reacts to the server's reply,
			// and the local changes stand whatever it returns.
			controller.app.getRequestWrapper().unSaveOffer(
					req,
					new CancelableCallback<>(null,
							"saveoffer"));
			// With isDirty set, the id moves into unsavedOfferIds, the list OfferListAdapter uses
			// while isFetching to show rows unsaved.
			if (controller.isDirty) {
				controller.app.pendingOfferIds.remove(of.getId());
				controller.app.unsavedOfferIds.add(of.getId());
			}
			vh.favorited = false;
			vh.store.savedOfferCount--;
			vh.bookmarkIcon.setText(controller.activity.getResources().getString(
					R.string.heart_thin));
			vh.bookmarkIcon.setTextColor(controller.activity.getResources()
					.getColor(R.color.icon_black1));
			// The 200 ms scale-up to 1.4x hands the holder to ScaleEndListener, which is called
			// when the animation ends.
			vh.bookmarkContainer
					.animate()
					.scaleX(1.4F)
					.scaleY(1.4F)
					.setDuration(200L)
					.setListener(
							new ScaleEndListener(this,
									vh));
		} else {
			of.favorited = true;

			UserFavoriteDataInput req = controller.getFavoriteInput();
			req.setRef(controller.lastQuery + "_" + (vh.storePosition / 6)
					+ "_" + (vh.offerIndex / 3) + "_" + vh.storePosition
					+ "_" + vh.offerIndex);
			req.userId = Instorzapp.getUserId();
			req.setEntityType("Offer");
			req.setEntityId(of.getId());

			controller.app.getRequestWrapper().saveOffer(
					req,
					new CancelableCallback<>(null,
							"saveoffer"));
			if (controller.isDirty) {
				controller.app.pendingOfferIds.add(of.getId());
				controller.app.unsavedOfferIds.remove(of.getId());
			}
			// The snippet carries its store id before it is cached. If the cache has no entry for
			// the store yet, a StoreOfferView is built from the row's store fields with an empty
			// snippet list, and the offer is added under it.
			of.storeId = vh.store.getStoreId();
			if (Instorzapp.savedOffersCache.hasStore(vh.store.getStoreId())) {
				Instorzapp.savedOffersCache.addSnippet(of);
			} else {
				StoreOfferView sov = new StoreOfferView();
				sov.setStoreId(vh.store.getStoreId());
				sov.setStoreName(vh.store.getStoreName());
				sov.setShoppingArea(vh.store.getShoppingArea());
				sov.setLocality(vh.store.getLocality());
				sov.setCity(vh.store.getCity());
				sov.setDistance(vh.store.getDistance());
				sov.setNumOffers(vh.store.getNumOffers());
				sov.setOfferSnippets(new ArrayList<OfferSnippet>());
				Instorzapp.savedOffersCache.addSnippetToStore(of, sov);
			}
			// savedOfferCount moves by one in each direction, matching the decrement in the unsave
			// branch.
			vh.store.savedOfferCount++;
			vh.favorited = true;
			vh.bookmarkIcon.setText(controller.activity.getResources().getString(
					R.string.heart_fill));
			vh.bookmarkIcon.setTextColor(controller.activity.getResources()
					.getColor(R.color.instorz_red));
			vh.bookmarkContainer
					.animate()
					.scaleX(1.4F)
					.scaleY(1.4F)
					.setDuration(200L)
					.setListener(
							new ScaleEndListener(
									this, vh));

		}
	}
}
