package unnamed;

import android.view.View;

import com.tortador.backend.InstorzServerError;
import com.tortador.backend.InstorzServerResponse;
import com.tortador.backend.ServerResponseListener;
import com.tortador.data.SearchedOffersResponse;
import com.tortador.data.StoreOfferView;

/**
 * Handles one more-offers page for the store at position. holder is the row at request time, which
 * may since show another store.
 */
class MoreOffersCallback implements ServerResponseListener {

	public MoreOffersCallback(final StoreOfferListController screen, int position) {
		super();
		this.screen = screen;
		this.position = position;
	}

	final StoreOfferListController screen;
	public int position;
	public StoreViewHolder holder;

	@Override
	public void onError(InstorzServerError error) {
		screen.app.getRequestWrapper().cancelRequest("moreOffer" + position);
		MoreOffersState state = (MoreOffersState) screen.pendingRequests
				.get("moreOffer" + position);
		// Clears loading so a later scroll can retry. A state must exist under this key. As in
		// onSuccess, a recycled row showing another store is left alone.
		state.loading = false;
		if (holder.position == position) holder.progressBar.setVisibility(View.GONE);

	}

	@Override
	public void onSuccess(Object response, InstorzServerResponse response2) {
		screen.app.getRequestWrapper().cancelRequest("moreOffer" + position);
		// A null response still clears loading below. A page is appended to the store's own
		// snippet list.
		if (response != null) {
			((StoreOfferView) screen.dataSource.getOffers().get(position))
					.getOfferSnippets().addAll(
							((SearchedOffersResponse) response).getOffers());
		}
		MoreOffersState state = (MoreOffersState) screen.pendingRequests
				.get("moreOffer" + position);
		state.loading = false;
		// The holder is refreshed only if it still shows this store, so a recycled row is left
		// alone.
		if (holder.position == position) {
			holder.offersAdapter.setOffers(((StoreOfferView) screen.dataSource
					.getOffers().get(position)).getOfferSnippets());
			holder.progressBar.setVisibility(View.GONE);
			state.pendingUpdate = false;
		}

	}

}
