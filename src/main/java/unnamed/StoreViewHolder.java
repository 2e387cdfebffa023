/*
 * Holds the views of one store row, so a recycled row is bound without new findViewById calls.
 * position is the store index currently bound, and MoreOffersCallback compares it to see whether
 * the row still shows its store.
 */
package unnamed;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortador.viewutils.TwoWayView;

class StoreViewHolder {
	TwoWayView offersView;
	TextView allStoreText;
	View otherStoresView;
	View lowerPad;
	RelativeLayout headerLayout;
	TextView shoppingAreaText;
	TextView localityText;
	TextView distanceText;
	TextView offerCountText;
	RelativeLayout offerCountContainer;
	RelativeLayout directionContainer;
	ProgressBar progressBar;

	OfferListAdapter offersAdapter;

	public int position;
	final StoreOfferAdapter adapter;

	StoreViewHolder(StoreOfferAdapter adapter) {
		this.adapter = adapter;
	}

}
