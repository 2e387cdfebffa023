/*
 * A plain holder of the store header's views. StoreDetailAdapter fills its public fields and reads
 * them directly.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortador.viewutils.IconTextView;

/**
 * Cached views of the store header row. It is also followRoot's tag, which the follow click
 * listener reads.
 */
class HeaderViewHolder
{
    public TextView storeTitle;
    public TextView storeAddress;
    public TextView storeDesc;
    public TextView numOffers;
    public TextView offersText;
    public TextView storeDistance;
    public TextView followers;
    public RelativeLayout directionRoot;
    public RelativeLayout followRoot;
    public RelativeLayout followContainer;
    public IconTextView followIcon;
    public ImageView backgroundImage;
    /**
     * A back reference to the adapter that created the holder, so code that gets the holder from a
     * view's tag can reach that adapter.
     */
    final StoreDetailAdapter owner;

    HeaderViewHolder(StoreDetailAdapter adapter)
    {
        this.owner = adapter;
    }
}
