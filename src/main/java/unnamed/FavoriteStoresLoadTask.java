/*
 * Fills the favorite-stores screen's offer list from the app-wide favorites cache on a background
 * thread. Then, on the UI thread, it clears the loading flag and tells the list's adapter to
 * redraw. doInBackground delegates to loadStores and onPostExecute delegates to refreshList.
 */
package unnamed;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

import com.tortador.instorz.FavoriteStoreActivity;
import com.tortador.instorz.Instorzapp;

public class FavoriteStoresLoadTask extends AsyncTask<Void, Void, Void> {
	final FavoriteStoreActivity activity;
	
	public FavoriteStoresLoadTask(FavoriteStoreActivity activity) {
		super();
		this.activity = activity;
	}

	protected Void loadStores(Void... arg0) {
		// With no pending ids, toArray fills the one-slot array with a null and returns it, so the
		// loop sees a single null entry, which the null check skips.
		String[] storeIds = Instorzapp.favoriteStoresCache.getPendingIds().toArray(new String[1]);
		// Walks the ids from last to first, so stores are added in reverse cache order. Ids
		// without a cached store are skipped.
		for(int i = storeIds.length-1; i >= 0; i--) {
			if(storeIds[i]!=null && Instorzapp.favoriteStoresCache.offersById.get(storeIds[i]) != null) {
				// The list grows off the UI thread, and the adapter is only told about the change
				// in refreshList.
				FavoriteStoreActivity.getOffers(this.activity).add(Instorzapp.favoriteStoresCache.offersById.get(storeIds[i]));
			}
		}
		return null;
	}

	protected void refreshList(Void result) {
		FavoriteStoreActivity.setLoading(this.activity, false);
		((BaseAdapter)FavoriteStoreActivity.getListView(this.activity).getAdapter()).notifyDataSetChanged();
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		return this.loadStores(arg0);
	}
	
	@Override
	protected void onPostExecute(Void result) {
		this.refreshList(result);
	}
}
