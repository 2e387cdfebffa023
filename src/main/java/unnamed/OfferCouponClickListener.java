/*
 * Requests the coupon code for the displayed offer when the coupon view is tapped. The request
 * carries the user id, the offer id, the last known coordinates and the screen's start ref. Its
 * reply goes to the activity through a callback tagged couponreq.
 */
package unnamed;

import android.view.View;

import com.tortador.backend.CancelableCallback;
import com.tortador.backend.OfferAttributeRequest;
import com.tortador.instorz.Instorzapp;
import com.tortador.instorz.OfferDetailActivity;

public class OfferCouponClickListener implements View.OnClickListener {
    final OfferDetailActivity activity;

    public OfferCouponClickListener(OfferDetailActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View arg0) {
        // Together, the fetched and pending flags make this a one-shot request: a tap while a
        // request is in flight, or after the code has arrived, does nothing.
        if (!OfferDetailActivity.isCouponFetched(this.activity) && !OfferDetailActivity.isCouponPending(this.activity)) {
            // Pending is set before the request is built, so a second quick tap fails the check
            // above instead of sending again.
            OfferDetailActivity.setCouponPending(this.activity, true);
            OfferAttributeRequest request = new OfferAttributeRequest();
            request.userId = Instorzapp.getUserId();
            request.setOfferId(OfferDetailActivity.getOfferId(this.activity));
            // lastKnownLocation must already be set before any tap, since its coordinates are read
            // without a check.
            request.latitude = Instorzapp.lastKnownLocation.getLatitude();
            request.longitude = Instorzapp.lastKnownLocation.getLongitude();
            request.ref = OfferDetailActivity.getStartRef(this.activity);
            OfferDetailActivity.getApp(this.activity).getRequestWrapper().fetchCouponCode(request, "couponreq", new CancelableCallback<>(this.activity, "couponreq"));
        }
    }
}
