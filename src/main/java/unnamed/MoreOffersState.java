/*
 * Paging flags for one store, kept in the controller's pendingRequests map under "moreOffer" plus
 * the store index.
 */
package unnamed;

class MoreOffersState {

	MoreOffersState(final StoreOfferListController controller) {
		super();
		this.controller = controller;
		this.loading = false;
		this.pendingUpdate = false;
	}

	final StoreOfferListController controller;
	boolean loading;
	boolean pendingUpdate;

}
