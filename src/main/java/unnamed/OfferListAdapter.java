/*
 * Feeds the horizontal list of offer snippets inside one store row. Row 0 is a pad view and the
 * following rows are snippets. When the header is shown, the store has more offers than were
 * searched, and all searched ones are loaded, a last "more" row hands clicks to the store click
 * listener. getView settles each heart icon in turn from the app's pending and unsaved id lists
 * while fetching, then from the app's current offerSnippet, then from the saved cache or the
 * snippet's own flag, which decides last. StoreOfferAdapter sets storePosition, currentStore and
 * the lists on each bind.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortador.data.OfferSnippet;
import com.tortador.data.StoreOfferView;
import com.tortador.instorz.Instorzapp;
import com.tortador.instorz.R;

import java.util.List;

public class OfferListAdapter extends BaseAdapter {

	/**
	 * Index of the store in the controller's dataSource. It is copied into every snippet holder
	 * and is the more row's tag.
	 */
	public int storePosition;
	final StoreOfferListController controller;
	public StoreOfferView storeOffer = null;
	public List<OfferSnippet> offers = null;
	/**
	 * storeOffer drives getCount while currentStore is what holders receive; StoreOfferAdapter
	 * sets both to the same store.
	 */
	public StoreOfferView currentStore = null;
	public LayoutInflater inflater = null;
	/**
	 * Written by every getCount call and read by getItemViewType, which relies on getCount having
	 * run for the current data.
	 */
	public boolean hasMoreRow = false;

	public OfferListAdapter(StoreOfferListController controller) {
		super();
		this.controller = controller;
		inflater = controller.activity.getLayoutInflater();
	}

	final void setStoreAndOffers(StoreOfferView offer,
			List<OfferSnippet> offerList) {
		this.storeOffer = offer;
		this.offers = offerList;
		this.notifyDataSetChanged();
	}

	final void setOffers(List<OfferSnippet> offerList) {
		this.offers = offerList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Example: numOffers 10, numSearchedOffers 6 and six snippets loaded give a more row and a
		// count of 8 (pad, six snippets, more). With four loaded there is no more row and the
		// count is 5. An empty list with no more row gives 0, so the pad is never shown alone.
		hasMoreRow = false;
		int count = 0;
		if (storeOffer != null
				&& storeOffer.getNumSearchedOffers() < storeOffer
						.getNumOffers()) {
			if (offers != null && offers.size() == storeOffer
					.getNumSearchedOffers()) {
				hasMoreRow = true;
			}
		}
		if (controller.showHeader == false) {
			hasMoreRow = false;
		}
		if (hasMoreRow) {
			count = offers != null && offers.size() != 0 ? offers.size() + 2
					: 2;
		} else {
			count = offers != null && offers.size() != 0 ? offers.size() + 1
					: 0;
		}
		return count;
	}

	@Override
	public int getItemViewType(int position) {
		// View types are 0 for the pad, 1 for a snippet and 2 for the more row, which is the last
		// position when hasMoreRow is set.
		int result = 1;
		if (position == 0) {
			result = 0;
		} else if (hasMoreRow && position >= (getCount() - 1)) {
			result = 2;
		}
		return result;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public Object getItem(int position) {
		if (getItemViewType(position) != 1) {
			return null;
		}
		// The snippet index is position - 1 because row 0 is the pad and the more row has none.
		return offers.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SnippetViewHolder vh = null;
		int viewType = getItemViewType(position);
		if (convertView == null) {
			if (viewType == 0) {
				convertView = inflater.inflate(R.layout.list_pad_view, parent,
						false);
			} else if (viewType == 1) {
				// A holder is made once per inflated snippet view and reused from the view tag
				// when the row is recycled.
				vh = new SnippetViewHolder(this);
				convertView = inflater.inflate(R.layout.offersnippet, parent,
						false);
				vh.bookmarkContainer = (RelativeLayout) convertView
						.findViewById(R.id.bookmark_container);
				vh.bookmarkIcon = (TextView) vh.bookmarkContainer
						.findViewById(R.id.bookmark_icon);
				vh.titleText = (TextView) convertView
						.findViewById(R.id.offer_snap_title);
				vh.descText = (TextView) convertView
						.findViewById(R.id.offer_desc);
				vh.validityText = (TextView) convertView
						.findViewById(R.id.offer_validity);
				vh.exclusiveBadge = (ImageView) convertView
						.findViewById(R.id.exclusive);
				convertView.setTag(vh);
				convertView.setOnClickListener(this.controller.getSnippetOpenClickListener());
				vh.bookmarkContainer.setOnClickListener(this.controller
						.getFavoriteClickListener());
			} else if (viewType == 2) {
				// The more row reuses the snippet layout; binding below hides offer_container and
				// shows moreoffer_info.
				convertView = inflater.inflate(R.layout.offersnippet, parent,
						false);
			}
		} else if (viewType == 1) {
			vh = (SnippetViewHolder) convertView.getTag();
		}

		if (viewType == 1) {
			vh.storePosition = this.storePosition;
			vh.store = currentStore;
			vh.offerIndex = position - 1;
			// The bookmark container carries the same holder so FavoriteClickListener can find the
			// store and offer index.
			vh.bookmarkContainer.setTag(vh);
			OfferSnippet snippet = offers.get(position - 1);
			vh.titleText.setText(snippet.offerTitle == null ? ""
					: snippet.offerTitle);
			vh.descText.setText(snippet.offerDesc == null ? ""
					: snippet.offerDesc);
			vh.validityText.setText(snippet.getValidTillDisplay());

			// While isFetching, the heart syncs with app-wide lists: pendingOfferIds marks saved
			// and unsavedOfferIds marks unsaved, and an id is removed once applied.
			if (controller.isFetching
					&& controller.app.pendingOfferIds.contains(snippet.getId())) {
				controller.app.pendingOfferIds.remove(snippet.getId());
				if (vh.favorited == false) {
					vh.bookmarkIcon.setText(controller.activity.getResources()
							.getString(R.string.heart_fill));
					vh.bookmarkIcon.setTextColor(controller.activity
							.getResources().getColor(R.color.instorz_red));
					vh.favorited = true;
					snippet.favorited = true;
				}
			} else if (controller.isFetching
					&& controller.app.unsavedOfferIds.contains(snippet.getId())) {
				controller.app.unsavedOfferIds.remove(snippet.getId());
				if (vh.favorited == true) {
					controller.app.unsavedOfferIds.remove(snippet.getId());
					vh.bookmarkIcon.setText(controller.activity.getResources()
							.getString(R.string.heart_thin));
					vh.bookmarkIcon.setTextColor(controller.activity
							.getResources().getColor(R.color.icon_black1));
					vh.favorited = false;
					offers.get(position - 1).favorited = false;
				}
			}
			// While app.offerSnippet is set, its favorited flag is applied to the row of that same
			// offer.
			if (controller.app.offerSnippet != null && snippet.getId().equals(controller.app.offerSnippet.id)) {
				if (controller.app.offerSnippet.favorited == true) {
					if (vh.favorited == false) {
						vh.bookmarkIcon.setText(controller.activity.getResources()
								.getString(R.string.heart_fill));
						vh.bookmarkIcon.setTextColor(controller.activity
								.getResources().getColor(R.color.instorz_red));
						vh.favorited = true;
						offers.get(position - 1).favorited = true;
					}
				} else {
					if (vh.favorited == true) {
						controller.app.unsavedOfferIds.remove(snippet.getId());
						vh.bookmarkIcon.setText(controller.activity.getResources()
								.getString(R.string.heart_thin));
						vh.bookmarkIcon.setTextColor(controller.activity
								.getResources().getColor(R.color.icon_black1));
						vh.favorited = false;
						offers.get(position - 1).favorited = false;
					}
				}
			}
			// This last check decides the final icon: a snippet found in savedOffersCache or
			// already flagged shows filled, any other shows empty.
			if (Instorzapp.savedOffersCache.hasSnippet(snippet.getId())
					|| snippet.favorited == true) {
				snippet.favorited = true;
				if (vh.favorited == false) {
					vh.bookmarkIcon.setText(controller.activity.getResources()
							.getString(R.string.heart_fill));
					vh.bookmarkIcon.setTextColor(controller.activity
							.getResources().getColor(R.color.instorz_red));
					vh.favorited = true;
				}
			} else {
				if (vh.favorited == true) {
					vh.bookmarkIcon.setText(controller.activity.getResources()
							.getString(R.string.heart_thin));
					vh.bookmarkIcon.setTextColor(controller.activity
							.getResources().getColor(R.color.icon_black1));
					vh.favorited = false;
					snippet.favorited = false;
				}
			}
			if(snippet.isExclusive == true){
				vh.exclusiveBadge.setVisibility(View.VISIBLE);
			}else{
				vh.exclusiveBadge.setVisibility(View.GONE);
			}

			convertView.setOnClickListener(this.controller.getSnippetOpenClickListener());

		} else if (viewType == 2) {
			convertView.findViewById(R.id.offer_container).setVisibility(
					View.GONE);
			convertView.findViewById(R.id.moreoffer_info).setVisibility(
					View.VISIBLE);
			convertView.setOnClickListener(this.controller.getStoreClickListener());
			// The tag is the store index, which is what the store click listener receives from
			// this row.
			convertView.setTag(this.storePosition);
		}

		return convertView;
	}
}
