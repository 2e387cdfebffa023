/*
 * Shares the displayed offer. It builds a label from the offer title and store name and a link
 * from ShareUris, then hands three text forms to ShareHelper along with the type offer and the
 * offer id.
 */
package unnamed;

import android.net.Uri;
import android.view.View;

import com.tortador.instorz.OfferDetailActivity;

public class OfferShareClickListener implements View.OnClickListener {
    final OfferDetailActivity activity;

    public OfferShareClickListener(OfferDetailActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // For example, title Free coffee and store Main St give Free coffee at Main St.
        // String.valueOf turns a null title into the text null.
        String name = String.valueOf(OfferDetailActivity.getOfferPage(this.activity).getOfferTitle()) + " at " + OfferDetailActivity.getOfferPage(this.activity).getStoreName();
        Uri appUri = ShareUris.getOfferUri(OfferDetailActivity.getOfferPage(this.activity).getId());
        String simpleString = name + " \n" + appUri.toString();
        // The plain form puts the link on a new line, while this HTML form appends &ref=gm to the
        // link inside a Find now! anchor.
        String desc = String.format("<p>%s<a href=\"%s\">Find now!</a></p>", name, appUri.toString() + "&ref=gm");
        ShareHelper shareHelper = new ShareHelper(this.activity, OfferDetailActivity.getFacebookHandler(this.activity), this.activity);
        shareHelper.share(name, simpleString, desc, null, "offer", OfferDetailActivity.getOfferId(this.activity));
    }
}
