/*
 * Handles the reply to a per-store "more offers" request started by StoreOfferAdapter.onScroll. On
 * success it appends the returned snippets to that store in the controller's dataSource and clears
 * loading on the MoreOffersState keyed "moreOffer" plus the store index. The visible row is
 * refreshed only if its holder still shows the same store. Both outcomes first cancel the request
 * under that same tag.
 */
package unnamed;

import android.view.View;

import com.tortador.backend.InstorzServerError;
import com.tortador.backend.InstorzServerResponse;
import com.tortador.backend.ServerResponseListener;
import com.tortador.data.SearchedOffersResponse;

class MoreOffersCallback implements ServerResponseListener {

	public MoreOffersCallback(final StoreOfferListController controller, int position) {
		super();
		this.controller = controller;
		this.position = position;
	}

	final StoreOfferListController controller;
	/**
	 * position is the store's index in dataSource offers. holder is assigned by the caller after
	 * construction and before the request is sent.
	 */
	public int position;
	public StoreViewHolder holder;

	@Override
	public void onError(InstorzServerError error) {
		controller.app.getRequestWrapper().cancelRequest("moreOffer" + position);
		MoreOffersState state = controller.pendingRequests
				.get("moreOffer" + position);
		// Clears loading so a later scroll can retry. A state must exist under this key. As in
		// onSuccess, a recycled row showing another store is left alone.
		state.loading = false;
		if (holder.position == position) holder.progressBar.setVisibility(View.GONE);

	}

	@Override
	public void onSuccess(Object response, InstorzServerResponse serverResponse) {
		controller.app.getRequestWrapper().cancelRequest("moreOffer" + position);
		// A null response adds nothing, but the state below is still reset so paging can start
		// again.
		if (response != null) {
			controller.dataSource.getOffers().get(position)
					.getOfferSnippets().addAll(
							((SearchedOffersResponse) response).getOffers());
		}
		MoreOffersState state = controller.pendingRequests
				.get("moreOffer" + position);
		state.loading = false;
		// The list recycles rows, so holder.position may now name another store. In that case the
		// new snippets stay only in the data source and the row is not touched.
		if (holder.position == position) {
			holder.offersAdapter.setOffers(controller.dataSource
					.getOffers().get(position).getOfferSnippets());
			holder.progressBar.setVisibility(View.GONE);
			state.pendingUpdate = false;
		}

	}

}
