/*
 * Loads every store from the saved-offers cache into the saved-offers activity. The background
 * step copies the cached stores into a new list and flags each of their offer snippets as
 * favorited. The UI-thread step clears the loading flag, appends that list to the activity's
 * offers and refreshes the list adapter.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.BaseAdapter;

import com.tortador.data.OfferSnippet;
import com.tortador.data.StoreOfferView;
import com.tortador.instorz.Instorzapp;
import com.tortador.instorz.SavedOfferActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LoadSavedOffersTask extends AsyncTask<Void, Void, List<StoreOfferView>> {
    final SavedOfferActivity activity;
    public SharedPreferences preferences = null;

    public LoadSavedOffersTask(SavedOfferActivity a) {
        activity = a;
    }

    @Override
    protected List<StoreOfferView> doInBackground(Void... params) {
        return loadSavedStores(params);
    }

    @Override
    protected void onPostExecute(List<StoreOfferView> result) {
        showSavedStores(result);
    }

    protected List<StoreOfferView> loadSavedStores(Void... params) {
        List<StoreOfferView> storeOfferViews = new ArrayList<StoreOfferView>();
        for (Map.Entry<String, StoreOfferView> o : Instorzapp.savedOffersCache.storesById.entrySet()) {
            storeOfferViews.add(o.getValue());
            // Stores without snippets are still listed; only the flagging is skipped for them.
            if (o.getValue().getOfferSnippets() != null) {
                for (OfferSnippet offerSnippet : o.getValue().getOfferSnippets()) {
                    // The flag is set on the snippet objects held by the cached store, so the same
                    // objects that end up in the activity's list are marked.
                    offerSnippet.favorited = true;
                }
            }
        }

        return storeOfferViews;
    }

    protected void showSavedStores(List<StoreOfferView> storeOfferViewList) {
        SavedOfferActivity.setLoading(activity, false);
        // A null result adds nothing, yet the adapter is still refreshed.
        if (storeOfferViewList != null) {
            SavedOfferActivity.getOffers(activity).addAll(storeOfferViewList);
        }

        ((BaseAdapter) SavedOfferActivity.getOfferList(activity).getAdapter()).notifyDataSetChanged();
    }

}
