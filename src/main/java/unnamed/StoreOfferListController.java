/*
 * Shared state for an offer list screen. It owns the ListView's StoreOfferAdapter, the flags for
 * fetching, refreshing and paging, the cached search request, and a map of pending request ids.
 * Click listeners for rows, snippets, directions, favorites and stores are created lazily. Each
 * one gets this controller and reads the activity, app, data source and last query from it. After
 * the constructor, init must run to attach the StoreScrollListener. cancelAllRequests and
 * resetRequests cancel outstanding requests through the app's request wrapper.
 */
package unnamed;

import android.app.Activity;
import android.widget.ListView;

import com.tortador.backend.SearchRequest;
import com.tortador.backend.ServerResponseListener;
import com.tortador.backend.UserFavoriteDataInput;
import com.tortador.instorz.Instorzapp;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Holds list and request state for a store's offers. Listeners are created on first request and
 * the same instance is reused afterwards.
 */
public class StoreOfferListController
{
    public boolean isDirty = false;
    public boolean showHeader = true;
    public boolean isFetching = false;
    public boolean isRefreshing = false;
    public boolean locationEnabled = true;
    /**
     * Set while a next-page load is out. resetRequests clears it.
     */
    boolean loadingMore = false;
    boolean canLoadMore = true;
    Activity activity;
    Instorzapp app;
    private ListView listView;
    private ServerResponseListener responseListener;
    /**
     * Supplies the offer list and the first search request.
     */
    OfferListController dataSource;
    /**
     * The keys are request ids, which are passed to the app's request manager when cancelling.
     */
    HashMap<String, MoreOffersState> pendingRequests = new HashMap(7);

    /**
     * Each listener field below stays null until its getter first runs.
     */
    private StoreOrAreaClickListener storeOrAreaClickListener = null;
    private StoreRowDirectionsClickListener directionsClickListener = null;
    private SnippetOpenClickListener snippetOpenClickListener = null;
    private UserFavoriteDataInput favoriteInput = null;
    private FavoriteClickListener favoriteClickListener = null;
    SearchRequest searchRequest;
    private StoreDetailClickListener storeClickListener = null;
    private OtherStoreClickListener otherStoreClickListener = null;
    /**
     * The reference prefix used until setLastQuery is called. SnippetOpenClickListener puts it at
     * the start of startref.
     */
    String lastQuery = "unknwon";

    /**
     * The adapter is set here, but the scroll listener is attached only by init.
     */
    public StoreOfferListController(Activity activity, ListView listView, ServerResponseListener responseListener, OfferListController dataSource)
    {
        this.activity = activity;
        this.listView = listView;
        this.responseListener = responseListener;
        this.dataSource = dataSource;
        // The activity's Application is cast to Instorzapp. Any other Application type throws
        // ClassCastException.
        this.app = ((Instorzapp)this.activity.getApplication());
        // This runs after every field is assigned, so the adapter can read them from this
        // controller.
        this.listView.setAdapter(new StoreOfferAdapter(this));
    }

    public void detachScrollListener()
    {
        this.listView.setOnScrollListener(null);
    }

    final StoreOrAreaClickListener getStoreOrAreaClickListener()
    {
        if (this.storeOrAreaClickListener == null)
            this.storeOrAreaClickListener = new StoreOrAreaClickListener(this);
        return this.storeOrAreaClickListener;
    }

    public StoreRowDirectionsClickListener getDirectionsClickListener()
    {
        if (this.directionsClickListener == null)
            this.directionsClickListener = new StoreRowDirectionsClickListener(this);
        return this.directionsClickListener;
    }

    public SnippetOpenClickListener getSnippetOpenClickListener()
    {
        if (this.snippetOpenClickListener == null)
            this.snippetOpenClickListener = new SnippetOpenClickListener(this);
        return this.snippetOpenClickListener;
    }

    public UserFavoriteDataInput getFavoriteInput()
    {
        // One UserFavoriteDataInput is shared, so each caller overwrites the fields the previous
        // caller set.
        if (this.favoriteInput == null)
            this.favoriteInput = new UserFavoriteDataInput();
        return this.favoriteInput;
    }

    /**
     * The request is taken from the data source on the first call and cached. Later changes to the
     * data source's request are not seen.
     */
    public SearchRequest getSearchRequest()
    {
        if (this.searchRequest == null)
            this.searchRequest = this.dataSource.getSearchRequest();
        return this.searchRequest;
    }

    /**
     * Only fields that are still null are filled, so values given to the constructor win. A fresh
     * scroll listener is always installed and replaces any earlier one; detachScrollListener
     * removes it.
     */
    public void init(Activity activity, ListView listView, ServerResponseListener responseListener, OfferListController dataSource)
    {
        // For example, after the four-argument constructor with non-null arguments, every field is
        // already set and init only attaches the scroll listener.
        if (this.activity == null)
            this.activity = activity;
        if (this.listView == null)
            this.listView = listView;
        if (this.responseListener == null)
            this.responseListener = responseListener;
        if (this.dataSource == null)
            this.dataSource = dataSource;
        if (this.app == null)
            this.app = ((Instorzapp)activity.getApplication());
        this.listView.setOnScrollListener(new StoreScrollListener(this));
    }

    /**
     * Cancels every pending request and empties the map. loadingMore is left as it is.
     */
    public void cancelAllRequests()
    {
        // A raw Iterator is used, and each key is cast to String, which the map's String key type
        // guarantees.
        Iterator iterator = this.pendingRequests.keySet().iterator();
        while (iterator.hasNext())
            this.app.getRequestWrapper().cancelRequest((String)iterator.next());
        // The map is cleared after the loop, because removing entries during keySet iteration
        // without the iterator would throw ConcurrentModificationException.
        this.pendingRequests.clear();
    }

    /**
     * Same as cancelAllRequests, and also clears loadingMore so that scrolling can trigger another
     * load.
     */
    public void resetRequests()
    {
        Iterator iterator = this.pendingRequests.keySet().iterator();
        while (iterator.hasNext())
            this.app.getRequestWrapper().cancelRequest((String)iterator.next());
        // The map is cleared after the loop, for the same reason as in cancelAllRequests.
        this.pendingRequests.clear();
        this.loadingMore = false;
    }

    public void setLoadingMore(boolean loadingMore)
    {
        this.loadingMore = loadingMore;
    }

    public boolean isLoadingMore()
    {
        return this.loadingMore;
    }

    public FavoriteClickListener getFavoriteClickListener()
    {
        if (this.favoriteClickListener == null)
            this.favoriteClickListener = new FavoriteClickListener(this);
        return this.favoriteClickListener;
    }

    public StoreDetailClickListener getStoreClickListener()
    {
        if (this.storeClickListener == null)
            this.storeClickListener = new StoreDetailClickListener(this);
        return this.storeClickListener;
    }

    final OtherStoreClickListener getOtherStoreClickListener()
    {
        if (this.otherStoreClickListener == null)
            this.otherStoreClickListener = new OtherStoreClickListener(this);
        return this.otherStoreClickListener;
    }

    public void setCanLoadMore(boolean canLoadMore)
    {
        this.canLoadMore = canLoadMore;
    }

    public String getLastQuery()
    {
        return this.lastQuery;
    }

    public void setLastQuery(String lastQuery)
    {
        this.lastQuery = lastQuery;
    }
}
