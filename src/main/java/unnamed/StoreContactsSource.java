/*
 * Supplies the store's phone numbers to the call button's listener, reading the activity's store
 * page at each call and returning an empty list when no page is loaded.
 */
package unnamed;

import com.tortador.instorz.StoreDetailActivity;

import java.util.Collections;
import java.util.List;

class StoreContactsSource
    implements ItemSource
{
    final StoreDetailAdapter adapter;

    StoreContactsSource(StoreDetailAdapter adapter)
    {
        this.adapter = adapter;
    }

    public List<String> getItems()
    {
        if (StoreDetailActivity.getStorePage(this.adapter.activity) != null)
            return StoreDetailActivity.getStorePage(this.adapter.activity).getPhoneNumbers();
        return Collections.emptyList();
    }
}
