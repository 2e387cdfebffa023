package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.tortador.backend.SearchRequest;
import com.tortador.data.StoreOfferView;

import java.util.List;

/**
 * Contract for an object driving a paged offer list. It combines scroll callbacks with
 * adapter-style count, view, view-type and enabled lookups, plus loading and end-of-list flags.
 */
public interface OfferListController {

	public boolean onScroll(final AbsListView view, final int firstVisibleItem,
			final int visibleItemCount, final int totalItemCount);

	public void setEndReached(boolean eR);

	public void setLoading(boolean l);

	public boolean isLoading();

	public boolean isItemEnabled(int index);

	public void onScrollStateChanged(AbsListView view, int scrollState);

	public int getCount();

	public int getItemOffset(int index);

	public View getView(int index, ViewGroup parent);

	public int getItemViewType(int index);

	public void clearOffers();

	public int getPageNumber2();

	public List<StoreOfferView> getOffers();

	public SearchRequest getSearchRequest();

}
