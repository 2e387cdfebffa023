/*
 * Contract for the object that runs a paged offer list. It answers an adapter's count, view-type
 * and view questions, reacts to scroll events, tracks loading and end-of-list state, and exposes
 * the loaded offers and the current SearchRequest.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.tortador.backend.SearchRequest;
import com.tortador.data.StoreOfferView;

import java.util.List;

public interface OfferListController {

	public boolean onScroll(final AbsListView view, final int firstVisibleItem,
			final int visibleItemCount, final int totalItemCount);

	public void setEndReached(boolean endReached);

	public void setLoading(boolean loading);

	public boolean isLoading();

	public boolean isItemEnabled(int viewType);

	public void onScrollStateChanged(AbsListView view, int scrollState);

	public int getCount();

	public int getItemOffset(int position);

	public View getView(int viewType, ViewGroup parent);

	public int getItemViewType(int position);

	public void loadNextPage();

	public int getViewTypeCount();

	public List<StoreOfferView> getOffers();

	public SearchRequest getSearchRequest();

}
