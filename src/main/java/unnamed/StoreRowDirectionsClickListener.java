/*
 * Click handler for a store row's directions button, and one instance serves every row through
 * StoreOfferListController. It finds the tapped store in the controller's data source by the
 * view's tag. For a store with coordinates, it grows the view to 1.1x over 200 ms, and
 * StoreRowDirectionsAnimationListener opens the map when that ends.
 */
package unnamed;

import android.view.View;

import com.tortador.data.StoreOfferView;
import com.tortador.instorz.Instorzapp;

class StoreRowDirectionsClickListener
    implements View.OnClickListener
{
    final StoreOfferListController controller;

    StoreRowDirectionsClickListener(StoreOfferListController controller)
    {
        this.controller = controller;
    }

    /**
     * The view's tag must be an Integer index into the data source's offers. Untagged views are
     * ignored.
     */
    public void onClick(View view)
    {
        if (view.getTag() != null)
        {
            int index = (Integer) view.getTag();
            // A tag past the end of the offer list throws IndexOutOfBoundsException from get.
            StoreOfferView offer = this.controller.dataSource.getOffers().get(index);
            // A zero latitude or longitude counts as no location, so there is no animation and no
            // map.
            if ((offer.getLatitude() != 0.0D) && (offer.getLongitude() != 0.0D))
            {
                // The user's position is captured at click time and carried to the animation
                // listener.
                double latitude = Instorzapp.lastKnownLocation.getLatitude();
                double longitude = Instorzapp.lastKnownLocation.getLongitude();
                view.animate().scaleX(1.1F).scaleY(1.1F).setDuration(200L).setListener(new StoreRowDirectionsAnimationListener(this, view, offer, latitude, longitude));
            }
        }
    }
}
