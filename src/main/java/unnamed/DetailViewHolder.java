/*
 * Holds the views of the store detail row that closes the store list. They are looked up once when
 * the row is inflated and kept as the row's tag, so recycled rows skip the lookups.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class DetailViewHolder
{
    public RelativeLayout allOffersRoot;
    public TextView allOfferText;
    public TextView contactsText;
    public TextView addressText;
    public TextView openingHours;
    public TextView allOfferLabel;
    public RelativeLayout categoryRoot;
    public RelativeLayout contactRoot;
    public RelativeLayout addressRoot;
    public TextView categoriesText;
    public ImageView mapImage;
    public TextView mapDistance;
    final StoreDetailAdapter owner;

    DetailViewHolder(StoreDetailAdapter adapter)
    {
        this.owner = adapter;
    }
}
