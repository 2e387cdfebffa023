package unnamed;

/**
 * Per-store paging flags. loading is set while a request runs, and pendingUpdate marks a page
 * waiting to be shown.
 */
class MoreOffersState {

	MoreOffersState(final StoreOfferListController screen) {
		super();
		this.screen = screen;
		this.loading = false;
		this.pendingUpdate = false;
	}

	final StoreOfferListController screen;
	boolean loading;
	boolean pendingUpdate;

}
