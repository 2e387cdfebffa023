/*
 * Shows an offer's terms and conditions: the first tap fetches them, and later taps fold and
 * unfold the text. The listener is also the response listener for its own tandcreq request, so the
 * result comes back to onSuccess or onError. The activity's termsRequested flag links the two
 * sides: onClick sets it before sending, and onError clears it so the next tap fetches again.
 */
package unnamed;

import android.text.method.LinkMovementMethod;
import android.view.View;

import com.tortador.backend.CancelableCallback;
import com.tortador.backend.InstorzServerError;
import com.tortador.backend.InstorzServerResponse;
import com.tortador.backend.OfferAttributeRequest;
import com.tortador.backend.ServerResponseListener;
import com.tortador.data.TermsAndConditionResponse;
import com.tortador.instorz.Instorzapp;
import com.tortador.instorz.OfferDetailActivity;
import com.tortador.instorz.R;

public class OfferTermsClickListener implements View.OnClickListener, ServerResponseListener {
    final OfferDetailActivity activity;
    /**
     * Fixed at tandcreq; the same tag names the request and its callback and is cancelled on
     * either reply.
     */
    private final String requestTag;

    public OfferTermsClickListener(OfferDetailActivity activity) {
        this.activity = activity;
        this.requestTag = "tandcreq";
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // While the activity's termsLoading is true, clicks are ignored.
        if (!this.activity.termsLoading) {
            // Once a fetch is sent and has not failed, clicks only toggle the terms text and its
            // plus/minus icon.
            if (OfferDetailActivity.isTermsRequested(this.activity)) {
                // Any state other than GONE, including INVISIBLE, counts as shown and leads to a
                // fold.
                if (OfferDetailActivity.getTermsText(this.activity).getVisibility() == View.GONE) {
                    OfferDetailActivity.getTermsText(this.activity).setVisibility(View.VISIBLE);
                    OfferDetailActivity.getTermsIcon(this.activity).setText(this.activity.getResources().getString(R.string.minus_icon));
                } else {
                    OfferDetailActivity.getTermsText(this.activity).setVisibility(View.GONE);
                    OfferDetailActivity.getTermsIcon(this.activity).setText(this.activity.getResources().getString(R.string.plus_icon));
                }
            } else {
                // The flag is set before sending, so a second tap before the reply toggles the
                // still-empty text instead of sending another request.
                OfferDetailActivity.setTermsRequested(this.activity, true);
                OfferAttributeRequest request = new OfferAttributeRequest();
                request.setRef(OfferDetailActivity.getStartRef(this.activity));
                request.setOfferId(OfferDetailActivity.getOfferId(this.activity));
                request.userId = Instorzapp.getUserId();
                // This listener receives the reply through the callback tagged with requestTag.
                OfferDetailActivity.getApp(this.activity).getRequestWrapper().getTandC(request, this.requestTag, new CancelableCallback<>(this, this.requestTag));
            }
        }
    }

    @Override // com.tortador.backend.ServerResponseListener
    public void onError(InstorzServerError error) {
        // Both outcomes cancel the tagged request and reset termsLoading, but only an error also
        // clears termsRequested, which lets the next tap retry the fetch.
        OfferDetailActivity.getApp(this.activity).getRequestWrapper().cancelRequest(this.requestTag);
        this.activity.termsLoading = false;
        OfferDetailActivity.setTermsRequested(this.activity, false);
    }

    @Override // com.tortador.backend.ServerResponseListener
    public void onSuccess(Object response, InstorzServerResponse serverResponse) {
        OfferDetailActivity.getApp(this.activity).getRequestWrapper().cancelRequest(this.requestTag);
        this.activity.termsLoading = false;
        // A null response leaves termsRequested true, so later taps only toggle a text that was
        // never filled.
        if (response != null) {
            // The terms are stored on the activity first, then shown expanded with the minus icon.
            OfferDetailActivity.setTermsAndConditions(this.activity, ((TermsAndConditionResponse) response).getTermsAndCondition());
            OfferDetailActivity.getTermsText(this.activity).setText(OfferDetailActivity.getTermsAndConditions(this.activity));
            OfferDetailActivity.getTermsText(this.activity).setVisibility(View.VISIBLE);
            OfferDetailActivity.getTermsIcon(this.activity).setText(this.activity.getResources().getString(R.string.minus_icon));
            // LinkMovementMethod makes any link spans in the terms text respond to taps.
            OfferDetailActivity.getTermsText(this.activity).setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
