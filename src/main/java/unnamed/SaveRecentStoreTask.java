/*
 * Background task that saves one recently viewed store as Gson JSON in SharedPreferences, keyed by
 * its store id, together with the serialized id list from the app's recent-views cache.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.tortador.data.StoreOfferView;
import com.tortador.instorz.Instorzapp;

public class SaveRecentStoreTask extends AsyncTask<StoreOfferView, Void, Void> {

    public SharedPreferences prefs = null;

    @Override
    protected Void doInBackground(StoreOfferView... params) {
        return saveRecentStore(params);
    }

    public SaveRecentStoreTask(final SharedPreferences prefs) {
        this.prefs = prefs;
    }

    protected Void saveRecentStore(final StoreOfferView... params) {
        // Both keys are written by one commit, so an exception before it, such as an empty
        // argument list, silently drops the whole write.
        try {
            StoreOfferView storeView = params[0];

            final SharedPreferences.Editor editor = prefs.edit();

            Gson gson = new Gson();
            String json = gson.toJson(storeView);

            editor.putString("recentstoreoffermap" + storeView.getStoreId(), json);

            editor.putString("recenetstoreid_key", Instorzapp.recentViewsCache.serializeStoreIds());

            editor.commit();

        } catch (Exception e) {

        }
        return null;

    }
}
