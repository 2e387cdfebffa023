/*
 * Feeds the vertical list of store rows. Each row has a header and a horizontal TwoWayView of
 * offers backed by its own OfferListAdapter. Counts, view types and row views come from the
 * controller's dataSource, and getItemOffset maps a list position to a store index. Rows of a type
 * that isItemEnabled rejects are returned unbound. The adapter also listens to every inner list:
 * it saves each store's scroll position on its StoreOfferView and, near the end of a store's
 * offers, requests the next page. That request is tracked in a MoreOffersState until
 * MoreOffersCallback clears it.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortador.backend.CancelableCallback;
import com.tortador.backend.FavoritedEntitiesReq;
import com.tortador.backend.SearchRequest;
import com.tortador.backend.StoreOffersRequest;
import com.tortador.data.StoreOfferView;
import com.tortador.instorz.R;
import com.tortador.instorz.SavedOfferActivity;
import com.tortador.instorz.ShoppingAreaActivity;
import com.tortador.viewutils.TwoWayView;

public class StoreOfferAdapter extends BaseAdapter implements
		TwoWayScrollListener {

	final StoreOfferListController controller;
	LayoutInflater inflater;

	public StoreOfferAdapter(StoreOfferListController controller) {
		super();
		this.controller = controller;
		inflater = controller.activity.getLayoutInflater();
	}

	@Override
	public int getCount() {
		// The count is the store count plus dataSource.getCount() extra rows. For example, 5
		// stores and 2 extras give 7; with no stores only the extras are counted.
		return controller.dataSource.getOffers() != null
				&& controller.dataSource.getOffers().size() > 0 ? controller.dataSource
				.getOffers().size() + controller.dataSource.getCount()
				: controller.dataSource.getCount();
	}

	@Override
	public Object getItem(int position) {
		// getItem indexes stores by raw list position, not through getItemOffset as getView does.
		return controller.dataSource.getOffers().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return controller.dataSource.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return controller.dataSource.getItemViewType(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// realIndex is used for every store lookup below; position only picks the view type.
		int realIndex = controller.dataSource.getItemOffset(position);
		int viewType = controller.dataSource.getItemViewType(position);
		StoreViewHolder vh = null;

		if (convertView == null) {
			// A holder is built only for new views of an enabled type; other views carry no holder
			// tag.
			vh = new StoreViewHolder(this);
			convertView = controller.dataSource.getView(
					controller.dataSource.getItemViewType(position), parent);
			if (controller.dataSource.isItemEnabled(viewType)) {
				vh.headerLayout = (RelativeLayout) convertView
						.findViewById(R.id.offer_hdr_scroll);
				vh.progressBar = (ProgressBar) convertView
						.findViewById(R.id.more_offers_progressbar);
				vh.directionContainer = (RelativeLayout) vh.headerLayout
						.findViewById(R.id.direction_container);
				vh.offerCountContainer = (RelativeLayout) vh.headerLayout
						.findViewById(R.id.num_offer_container);
				vh.shoppingAreaText = (TextView) vh.headerLayout
						.findViewById(R.id.hdr_title);
				vh.localityText = (TextView) vh.headerLayout
						.findViewById(R.id.hdr_subtitle);
				vh.distanceText = (TextView) vh.headerLayout.findViewById(R.id.distance_val);
				vh.offerCountText = (TextView) vh.headerLayout
						.findViewById(R.id.offer_count);
				vh.offersView = (TwoWayView) convertView
						.findViewById(R.id.mTwoWayView);
				// This adapter is the scroll listener, so onScrollStateChanged and onScroll
				// receive this inner view and find the row through the tag set on it later.
				vh.offersView.setOnScrollListener(this);
				vh.offersView.setDeviceWidth(controller.app.screenWidth);
				vh.otherStoresView = convertView.findViewById(R.id.other_stores);
				vh.allStoreText = (TextView) convertView
						.findViewById(R.id.all_store_text);
				vh.lowerPad = convertView.findViewById(R.id.lowerpad);
				// Each row view gets one OfferListAdapter, kept for the life of the view and
				// pointed at a new store when the row is recycled.
				vh.offersAdapter = new OfferListAdapter(controller);
				vh.offersAdapter.storePosition = realIndex;
				vh.offersAdapter.setStoreAndOffers(
						controller.dataSource.getOffers()
								.get(realIndex),
						controller.dataSource.getOffers()
								.get(realIndex).getOfferSnippets());
				vh.offersAdapter.currentStore = controller.dataSource
						.getOffers().get(realIndex);
				vh.offersView.setAdapter(vh.offersAdapter);
				convertView.setTag(vh);
			}
		} else {
			if (!controller.dataSource.isItemEnabled(viewType)) {
				vh = null;
			} else {
				vh = (StoreViewHolder) convertView.getTag();
				// A recycled row is pointed at its new store here; setStoreAndOffers also notifies
				// the inner list to redraw.
				vh.offersAdapter.storePosition = realIndex;
				vh.offersAdapter.currentStore = controller.dataSource
						.getOffers().get(realIndex);
				vh.offersAdapter.setStoreAndOffers(
						controller.dataSource.getOffers().get(
								realIndex), controller.dataSource
								.getOffers().get(realIndex).getOfferSnippets());
			}
		}

		if (controller.dataSource.isItemEnabled(viewType)) {
			StoreOfferView sh = controller.dataSource
					.getOffers().get(realIndex);
			vh.position = realIndex;
			// The inner view's tag is reset on each bind, so the scroll callbacks read the store
			// the row shows now.
			vh.offersView.setTag(vh);
			vh.offersAdapter.storePosition = vh.position;
			// A non-blank store id marks a single-store row that has paging state; otherwise the
			// header shows shopping area and locality and no paging state is read.
			if (sh.getStoreId() != null && sh.getStoreId().trim().length() != 0) {

				vh.shoppingAreaText.setText(sh.getStoreName());
				vh.localityText.setText(sh.getDisplayAddress());
				vh.distanceText
						.setText(sh.getDisplayDistance(controller.locationEnabled));
				vh.offerCountText.setText(sh.getAllOfferCountDisplay());
				// Per-store paging state is keyed "moreOffer" plus the store index, the same key
				// used by onScroll and MoreOffersCallback.
				MoreOffersState state = controller.pendingRequests
						.get("moreOffer" + vh.position);
				// A finished load whose update is still pending is applied here. Taken together,
				// the three checks show the progress bar only while this store's request is
				// loading.
				if (state != null && !state.loading && state.pendingUpdate) {
					vh.offersAdapter.setStoreAndOffers(sh, sh.getOfferSnippets());
					state.pendingUpdate = false;
					vh.progressBar.setVisibility(View.GONE);
				}
				if (state != null && state.loading == true) {
					vh.progressBar.setVisibility(View.VISIBLE);
				}

				if (state == null || !state.loading) {
					vh.progressBar.setVisibility(View.GONE);
				}

			} else {
				vh.shoppingAreaText.setText(sh.getShoppingArea());
				vh.localityText.setText(sh.getLocality() != null ? sh
						.getLocality() : "");
				vh.distanceText
						.setText(sh.getDisplayDistance(controller.locationEnabled));
				vh.offerCountText.setText(sh.getAllOfferCountDisplay());
			}

			vh.offerCountContainer.setTag(realIndex);
			vh.headerLayout.setTag(realIndex);
			vh.directionContainer.setTag(realIndex);
			// When canLoadMore is false the offer count container is hidden instead of getting a
			// click listener.
			if (controller.canLoadMore) {
				vh.offerCountContainer.setOnClickListener(controller
						.getStoreOrAreaClickListener());
			} else {
				vh.offerCountContainer.setVisibility(View.GONE);
			}
			// The other-stores link and the lower pad are shown in turn: a non-empty text shows
			// the link, and an empty one shows the pad.
			String text = sh.getOtherStoreText();
			vh.allStoreText.setText(text);
			if (text.length() > 0) {
				vh.otherStoresView.setClickable(true);
				vh.otherStoresView.setTag(realIndex);
				vh.otherStoresView.setVisibility(View.VISIBLE);
				vh.otherStoresView.setOnClickListener(controller
						.getOtherStoreClickListener());
				vh.lowerPad.setVisibility(View.GONE);
			} else {
				vh.otherStoresView.setClickable(false);
				vh.otherStoresView.setVisibility(View.GONE);
				vh.lowerPad.setVisibility(View.VISIBLE);
			}
			vh.directionContainer
					.setOnClickListener(controller.getDirectionsClickListener());
			vh.headerLayout.setOnClickListener(controller.getStoreOrAreaClickListener());
			// Restores the inner scroll position that onScrollStateChanged stored on the store.
			vh.offersView.setSelectionFromOffset(sh.viewIndex, sh.offset);
		}
		return convertView;
	}

	@Override
	public void onScrollStateChanged(TwoWayView view, int scrollState) {
		// During a fling nothing is saved; idle and touch-scroll states record where the inner
		// list stands.
		if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			if (controller.dataSource != null
					&& controller.dataSource.getOffers() != null
					&& controller.dataSource.getOffers().size() != 0) {
				// The holder tag set in getView gives the store index whose position is saved.
				StoreViewHolder vh = (StoreViewHolder) view.getTag();
				int position = vh.position;
				int viewIndex = view.getFirstVisiblePosition();

				int offset = 0;
				// The offset is the first visible child's left edge, or 0 with no child. Together
				// with viewIndex it feeds setSelectionFromOffset.
				View viewChild = view.getChildAt(0);
				if (viewChild != null) {
					offset = viewChild.getLeft();
				}
				controller.dataSource.getOffers().get(
						position).viewIndex = viewIndex;
				controller.dataSource.getOffers().get(
						position).offset = offset;
			}
		}
	}

	@Override
	public void onScroll(TwoWayView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (controller.dataSource == null
				|| controller.app.isNetworkConnected() == false) {
			// Nothing to do we have no connection
		} else if (view == null || view.getTag() == null) {
			// Nothing to do there is no data set
		} else if (controller.dataSource.isLoading()
				|| controller.isRefreshing == false) {
			// Nothing to do while loading or not refreshing
		} else if ((totalItemCount - (firstVisibleItem + visibleItemCount - 1)) < 3) {

			// close to the end of the list, so load more offers for this store
			final StoreViewHolder vh = (StoreViewHolder) view.getTag();
			final StoreOfferView store = controller.dataSource
					.getOffers().get(vh.position);
			MoreOffersState state = controller.pendingRequests
					.get("moreOffer" + vh.position);
			if (state == null) {
				state = new MoreOffersState(controller);
				controller.pendingRequests.put("moreOffer" + vh.position, state);

			}

			// A page is requested only when nothing is in flight and more offers were searched
			// than are loaded. Page numbers assume three snippets a page: six loaded asks for page
			// 3.
			if (state.loading == false
					&& state.pendingUpdate == false
					&& store.getNumSearchedOffers() > 0
					&& store.getNumSearchedOffers() > store.getOfferSnippets()
							.size()) {
				MoreOffersCallback moreOffersListener = new MoreOffersCallback(
						controller, vh.position);
				moreOffersListener.holder = vh;
				vh.progressBar.setVisibility(View.VISIBLE);

				// The request kind follows the data source: saved offers, shopping area, or
				// otherwise a search.
				if (controller.dataSource instanceof SavedOfferActivity) {
					FavoritedEntitiesReq soReq = ((SavedOfferActivity) controller.dataSource)
							.createPreviewRequest();
					soReq.setStoreId(store.getStoreId());
					soReq.setPageNumber((store.getOfferSnippets().size() / 3)
							+ 1);
					vh.progressBar.setVisibility(View.VISIBLE);
					state.loading = true;
					// Any earlier request under this store's tag is cancelled first, and the new
					// one reuses that tag, so at most one is in flight per store.
					controller.app.getRequestWrapper().cancelRequest(
							"moreOffer" + vh.position);
					controller.app.getRequestWrapper().getSavedOffersForStore(
							soReq, "moreOffer" + vh.position,
							new CancelableCallback<>(
									moreOffersListener, "moreOffer"
											+ vh.position));

				} else if (controller.dataSource instanceof ShoppingAreaActivity) {
					StoreOffersRequest soReq = ((ShoppingAreaActivity) controller.dataSource)
							.buildStoreOffersRequest();
					soReq.setStoreId(store.getStoreId());
					soReq.setPageNumber((store.getOfferSnippets().size() / 3)
							+ 1);
					// Example ref: lastQuery "bags", store index 7 and page 3 give "bags_1_2_0_0".
					soReq.setRef(controller.lastQuery + "_"
							+ (vh.position / 6) + "_"
							+ (soReq.getPageNumber() - 1) + "_0_0");
					state.loading = true;
					controller.app.getRequestWrapper().cancelRequest(
							"moreOffer" + vh.position);
					controller.app.getRequestWrapper().getMoreOffersStorePage(
							soReq, "moreOffer" + vh.position,
							new CancelableCallback<>(
									moreOffersListener, "moreOffer"
											+ vh.position));

				} else {
					// Other data sources send a copy of the controller's search request, with this
					// store and page set on it; the list's own request stays as it was.
					SearchRequest moreReq = controller.getSearchRequest().getClonedRequest();
					moreReq.setText(controller.getSearchRequest().getText());
					moreReq.setStoreId(store.getStoreId());
					moreReq.setOfferPageNumber((store.getOfferSnippets().size() / 3) + 1);
					moreReq.setRef(controller.lastQuery + "_"
							+ (vh.position / 6) + "_"
							+ (moreReq.getOfferPageNumber() - 1) + "_0_0");
					vh.progressBar.setVisibility(View.VISIBLE);
					state.loading = true;
					controller.app.getRequestWrapper().cancelRequest(
							"moreOffer" + vh.position);
					controller.app.getRequestWrapper().getMoreOffers(
							moreReq, "moreOffer" + vh.position,
							new CancelableCallback<>(
									moreOffersListener, "moreOffer"
											+ vh.position));

				}

			}
		}
	}

}
