/*
 * Click handler for the heart on a store detail offer row. The row's OfferViewHolder, taken from
 * the view tag, gives the snippet's position in the activity's store page, and the snippet's
 * favorited flag picks save or unsave. Either path fills the activity's shared
 * UserFavoriteDataInput and sends it through the request wrapper with a CancelableCallback tagged
 * saveoffer and no activity. It also updates the saved-offers cache and the heart icon, and grows
 * the icon's container to 1.4x over 200 ms under a FavoriteToggleAnimationListener.
 */
package unnamed;

import android.view.View;
import android.view.View.OnClickListener;

import com.tortador.backend.CancelableCallback;
import com.tortador.backend.UserFavoriteDataInput;
import com.tortador.data.OfferSnippet;
import com.tortador.data.StoreOfferView;
import com.tortador.instorz.Instorzapp;
import com.tortador.instorz.R;
import com.tortador.instorz.StoreDetailActivity;

import java.util.ArrayList;

/**
 * Toggles the saved state of one store offer. It updates the snippet, the shared saved-offers
 * cache, the server and the heart icon. The click does nothing when offline.
 */
public class StorePageFavoriteClickListener implements OnClickListener
{
	final StoreDetailActivity activity;
	
	public StorePageFavoriteClickListener(StoreDetailActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v)
	{
		
		if(StoreDetailActivity.getApp(activity).isNetworkConnected())
		{
			
			OfferViewHolder holder = (OfferViewHolder) v.getTag();
			// holder.position must be a valid index into the store page's offer snippets.
			OfferSnippet snippet = StoreDetailActivity.getStorePage(activity).getOfferSnippets().get(holder.position);
			// The snippet's flag decides the direction. The snippet and the holder are both set to
			// the new value.
			if (snippet.favorited)
			{
				// Local state and the cache change right away; neither waits for the server reply.
				Instorzapp.savedOffersCache.removeSnippet(snippet.id, snippet.storeId);
				snippet.favorited = false;
				// The input object belongs to the activity and is reused, so every field is set
				// again on each click.
				UserFavoriteDataInput input = activity.getFavoriteInput();
				// For referrer "ref" and position 7, the ref is "ref_1_0_7_0".
				input.setRef(new StringBuilder(String.valueOf(StoreDetailActivity.getReferrer(activity)))
									.append("_").append(holder.position/5).append("_0_")
									.append(holder.position).append("_0").toString());
				input.setUserId(Instorzapp.getUserId());
				input.setEntityType("Offer");
				input.setEntityId(snippet.getId());
				StoreDetailActivity.getApp(activity).getRequestWrapper()
						.unSaveOffer(
								input,
								new CancelableCallback<>(
										null, "saveoffer"));
				holder.favorited = false;
				// A thin heart in the dark icon colour marks the unsaved state.
				holder.bookmarkIcon.setText(activity.getResources().getString(R.string.heart_thin));
				holder.bookmarkIcon.setTextColor(activity.getResources().getColor(R.color.icon_black1));
				holder.bookmarkContainer.animate().scaleX(1.4f).scaleY(1.4f).setDuration(200).
					   setListener(new FavoriteToggleAnimationListener(this, holder));
			}
			else
			{
				snippet.favorited = true;
				UserFavoriteDataInput input = activity.getFavoriteInput();
				// Uses the same ref format as the unsave branch. For example, position 12 gives
				// referrer_2_0_12_0.
				input.setRef(new StringBuilder(String.valueOf(StoreDetailActivity.getReferrer(activity)))
											.append("_").append(holder.position/5)
											.append("_0_")
											.append(holder.position)
											.append("_")
											.append("0").toString());
				input.setUserId(Instorzapp.getUserId());
				input.setEntityType("Offer");
				input.setEntityId(snippet.getId());
				StoreDetailActivity.getApp(activity).getRequestWrapper()
						.saveOffer(input,
								new CancelableCallback<>(
										null, "saveoffer"));
				holder.favorited = true;
				// The snippet gets the page's store id before caching, because removal from the
				// cache is by offer id and store id.
				snippet.storeId = StoreDetailActivity.getStorePage(activity).getStoreId();
				
				// A store not yet in the cache is added with an empty offer list built from the
				// store page, together with this offer.
				if(Instorzapp.savedOffersCache.hasStore(StoreDetailActivity.getStorePage(activity).
						getStoreId()))
				{
					Instorzapp.savedOffersCache.addSnippet(snippet);
				}
				else
				{
					// Only the store fields copied below come from the page. Other StoreOfferView
					// fields keep their defaults.
					StoreOfferView view = new StoreOfferView();
					view.setStoreId(StoreDetailActivity.getStorePage(activity).getStoreId());
					view.setStoreName(StoreDetailActivity.getStorePage(activity).getStoreName());
					view.setShoppingArea(StoreDetailActivity.getStorePage(activity).getShoppingArea());
					view.setLocality(StoreDetailActivity.getStorePage(activity).getLocality());
					view.setCity(StoreDetailActivity.getStorePage(activity).getCity());
					view.setDistance(StoreDetailActivity.getStorePage(activity).getDistance());
					view.setNumOffers(StoreDetailActivity.getStorePage(activity).getNumOffers());
					ArrayList<OfferSnippet> snippets = new ArrayList<OfferSnippet>();
					view.setOfferSnippets(snippets);
					Instorzapp.savedOffersCache.addSnippetToStore(snippet, view);
				}
				// The filled heart in red marks the saved state.
				holder.bookmarkIcon.setText(activity.getResources().getString(R.string.heart_fill));
				holder.bookmarkIcon.setTextColor(activity.getResources().getColor(R.color.instorz_red));
				holder.bookmarkContainer.animate().scaleX(1.4f).scaleY(1.4f).setDuration(200).
						setListener(new FavoriteToggleAnimationListener(this, holder));
			}
		}
	}
}
