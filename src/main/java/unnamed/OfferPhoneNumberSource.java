/*
 * Supplies the phone numbers of the offer page loaded in the detail activity, as an ItemSource
 * such as the call button reads. Before the page exists it returns an empty list, which the call
 * button treats as having no number.
 */
package unnamed;

import com.tortador.instorz.OfferDetailActivity;

import java.util.Collections;
import java.util.List;

public class OfferPhoneNumberSource implements ItemSource {
    final OfferDetailActivity activity;

    public OfferPhoneNumberSource(OfferDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public List<String> getItems() {
        return OfferDetailActivity.getOfferPage(this.activity) != null ? OfferDetailActivity.getOfferPage(this.activity).getPhoneNumbers() : Collections.emptyList();
    }
}
