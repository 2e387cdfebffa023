/*
 * Turns a tap on an offer snippet row into an OfferDetailActivity launch. The row's
 * SnippetViewHolder, set as the view's tag, gives the store and the offer index. The snippet is
 * recorded on the app and in the recent views cache. The intent carries the offer id, the store's
 * name, address, id, distance and coordinates, and a position-based reference.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.tortador.data.OfferSnippet;
import com.tortador.instorz.Instorzapp;
import com.tortador.instorz.OfferDetailActivity;

/**
 * Opens the offer detail for the tapped snippet row, whose tag is its holder.
 */
class SnippetOpenClickListener implements View.OnClickListener {
	final StoreOfferListController controller;

	SnippetOpenClickListener(StoreOfferListController controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(View v) {
		// The tag must be a SnippetViewHolder, and its offerIndex must fall inside that store's
		// snippet list.
		SnippetViewHolder vh = (SnippetViewHolder) v.getTag();
		OfferSnippet snippet = vh.store.getOfferSnippets().get(vh.offerIndex);
		// Kept on the app so that OfferListAdapter applies this snippet's favorited flag when rows
		// are bound.
		controller.app.offerSnippet = snippet;
		Instorzapp.recentViewsCache.addSnippet(snippet, vh.store);
		Intent offerDetailIntent = new Intent(controller.activity,
				OfferDetailActivity.class);
		offerDetailIntent.putExtra("offerid", snippet.getId());
		offerDetailIntent.putExtra("storename", vh.store.getStoreName());
		offerDetailIntent.putExtra("storeloc", vh.store.getDisplayAddress());
		offerDetailIntent.putExtra("storeid", vh.store.getStoreId());
		// The distance text depends on the controller's locationEnabled flag.
		offerDetailIntent.putExtra("distance",
				vh.store.getDisplayDistance(controller.locationEnabled));
		offerDetailIntent.putExtra("latitude", vh.store.getLatitude());
		offerDetailIntent.putExtra("longitude", vh.store.getLongitude());
		// The startref is query_storePos/6_offerIndex/3_storePos_offerIndex. For example, store 7
		// and offer 4 give "q_1_1_7_4".
		offerDetailIntent.putExtra("startref", controller.getLastQuery() + "_"
				+ (vh.storePosition / 6) + "_" + (vh.offerIndex / 3) + "_"
				+ vh.storePosition + "_" + vh.offerIndex);
		controller.activity.startActivity(offerDetailIntent);
	}
}
