/*
 * Background task that saves one offer view to SharedPreferences as Gson JSON under a key built
 * from its store id. It also stores the joined list of store ids from the app's saved-offers
 * cache.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.tortador.data.StoreOfferView;
import com.tortador.instorz.Instorzapp;

public class SaveOfferTask extends AsyncTask<StoreOfferView, Void, Void> {

    @Override
    protected Void doInBackground(StoreOfferView... params) {
        return saveOffer(params);
    }

    public SharedPreferences prefs = null;

    public SaveOfferTask(final SharedPreferences prefs) {
        this.prefs = prefs;
    }

    protected Void saveOffer(final StoreOfferView... params) {
        try {
            // Only the first argument is used; with no argument, or any failure before commit, the
            // exception is swallowed and nothing is written.
            StoreOfferView storeView = params[0];

            final SharedPreferences.Editor editor = prefs.edit();

            Gson gson = new Gson();
            String json = gson.toJson(storeView);

            editor.putString("savedoffermappref" + storeView.getStoreId(), json);

            editor.putString("savedoffer_storeid_key", Instorzapp.savedOffersCache.joinStoreIds());

            editor.commit();


        } catch (Exception e) {

        }

        return null;
    }
}
