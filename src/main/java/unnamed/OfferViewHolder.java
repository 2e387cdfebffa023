/*
 * Holds an offer row's views plus its snippet index, offer id and the bookmark state its icon
 * currently shows, so listeners reading the tag can identify the offer.
 */
package unnamed;

import android.widget.RelativeLayout;
import android.widget.TextView;

class OfferViewHolder
{
    public boolean favorited;
    public int position;
    public TextView titleText;
    public TextView descText;
    public TextView validityText;
    public TextView bookmarkIcon;
    public RelativeLayout bookmarkContainer;
    public String offerId;
    final StoreDetailAdapter owner;

    OfferViewHolder(StoreDetailAdapter adapter)
    {
        this.owner = adapter;
    }
}
