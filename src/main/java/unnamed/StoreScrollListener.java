/*
 * Asks the controller's data source for the next page of offers when the list nears its end, and
 * forwards scroll-state changes to that source. Nothing happens while no data source is set, and a
 * true result from the source's own onScroll stops paging for that event.
 */
package unnamed;

import android.widget.AbsListView;

class StoreScrollListener
    implements AbsListView.OnScrollListener
{
    private int threshold;
    final StoreOfferListController owner;

    StoreScrollListener(StoreOfferListController controller)
    {
        this.owner = controller;
        // With a threshold of 3, 20 items and 4 visible starting at 15, the last visible index is
        // 18 and 20 − 18 = 2 < 3, so a load starts; starting at 14 gives 3, and no load starts.
        this.threshold = 3;
    }

    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // close to the end of the list and nothing in progress
        if ((this.owner.dataSource != null)
                && (!this.owner.dataSource.onScroll(listView, firstVisibleItem, visibleItemCount, totalItemCount))
                && (this.owner.dataSource.getOffers() != null)
                && (this.owner.dataSource.getOffers().size() != 0)
                && (!this.owner.loadingMore)
                && (totalItemCount - (firstVisibleItem + visibleItemCount - 1) < this.threshold)
                && (!this.owner.dataSource.isLoading()))
        {
            if (!this.owner.app.isNetworkConnected())
            {
                // When offline, the source is marked as at its end and no page is requested.
                this.owner.dataSource.setEndReached(true);
            }
            else
            {
                this.owner.dataSource.setEndReached(false);
                // Loading is set before the next page is asked for, so further scroll events fail
                // the isLoading check.
                this.owner.dataSource.setLoading(true);
                this.owner.dataSource.loadNextPage();
            }
        }
    }

    public void onScrollStateChanged(AbsListView listView, int scrollState)
    {
        if (this.owner.dataSource == null)
            return;
        this.owner.dataSource.onScrollStateChanged(listView, scrollState);
    }
}
