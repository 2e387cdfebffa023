/*
 * Plain per-row state for an offer snippet. The code that binds the row fills it, and click
 * listeners read it back through the view tag.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortador.data.StoreOfferView;

/**
 * One snippet row. store and offerIndex locate the snippet, storePosition is the store index, and
 * favorited mirrors the heart shown.
 */
class SnippetViewHolder {
	StoreOfferView store;
	RelativeLayout bookmarkContainer;
	TextView bookmarkIcon;
	TextView titleText;
	TextView descText;
	TextView validityText;
	ImageView exclusiveBadge;
	int offerIndex;
	int storePosition;
	/**
	 * The owning adapter, fixed at construction.
	 */
	final OfferListAdapter adapter;
	boolean favorited;

	SnippetViewHolder(OfferListAdapter adapter) {
		this.adapter = adapter;
		this.favorited = false;
	}
}
