/*
 * Opens the detail screen for a tapped offer. It takes the row's OfferViewHolder from the view tag
 * and stores the matching offer snippet on the app object. It then starts OfferDetailActivity with
 * the store's details as extras.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.tortador.instorz.OfferDetailActivity;
import com.tortador.instorz.StoreDetailActivity;

public class OfferOpenClickListener implements OnClickListener
{
	final StoreDetailActivity activity;
	
	public OfferOpenClickListener(StoreDetailActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v)
	{
		
		// The tag must be an OfferViewHolder, whose position indexes the store page's offer
		// snippets.
		OfferViewHolder holder = (OfferViewHolder)v.getTag();
		StoreDetailActivity.getApp(activity).offerSnippet = StoreDetailActivity.getStorePage(activity).getOfferSnippets().get(holder.position);
		Intent intent = new Intent(activity, OfferDetailActivity.class);
		intent.putExtra("offerid", holder.offerId);
		intent.putExtra("storename", StoreDetailActivity.getStorePage(activity).getStoreName());
		intent.putExtra("storeloc", StoreDetailActivity.getStorePage(activity).getDisplayLocality());
		intent.putExtra("storeid", StoreDetailActivity.getStorePage(activity).getStoreId());
		intent.putExtra("distance", StoreDetailActivity.getStorePage(activity).getDisplayDistance());
		intent.putExtra("latitude", StoreDetailActivity.getStorePage(activity).getLatitude());
		intent.putExtra("longitude", StoreDetailActivity.getStorePage(activity).getLongitude());
		// Integer division groups rows in fives: position 12 gives storepage_2_0_12_0.
		intent.putExtra("startref", new StringBuilder("storepage_")
			.append(holder.position/5).append("_0_")
			.append(holder.position).append("_")
			.append("0").toString());
		
		activity.startActivity(intent);
	}
}
