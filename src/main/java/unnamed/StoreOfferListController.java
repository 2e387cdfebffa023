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
    public boolean isVisible = true;
    boolean loadingMore = false;
    boolean canLoadMore = true;
    Activity activity;
    Instorzapp app;
    private ListView listView;
    private ServerResponseListener responseListener;
    OfferListController dataSource;
    /**
     * The keys are request ids, which are passed to the app's request manager when cancelling.
     */
    HashMap<String, MoreOffersState> pendingRequests = new HashMap(7);

    private StoreOrAreaClickListener searcher = null;
    private StoreRowDirectionsClickListener offerClickListener = null;
    private SnippetOpenClickListener loader = null;
    private UserFavoriteDataInput favoriteInput = null;
    private FavoriteClickListener requestManager = null;
    SearchRequest searchRequest;
    private StoreDetailClickListener tracker = null;
    private OtherStoreClickListener scrollHandler = null;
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
        this.app = ((Instorzapp)this.activity.getApplication());
        this.listView.setAdapter(new StoreOfferAdapter(this));
    }

    public void detachScrollListener()
    {
        this.listView.setOnScrollListener(null);
    }

    final StoreOrAreaClickListener getSearcher()
    {
        if (this.searcher == null)
            this.searcher = new StoreOrAreaClickListener(this);
        return this.searcher;
    }

    public StoreRowDirectionsClickListener getOfferClickListener()
    {
        if (this.offerClickListener == null)
            this.offerClickListener = new StoreRowDirectionsClickListener(this);
        return this.offerClickListener;
    }

    public SnippetOpenClickListener getLoader()
    {
        if (this.loader == null)
            this.loader = new SnippetOpenClickListener(this);
        return this.loader;
    }

    public UserFavoriteDataInput getFavoriteInput()
    {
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
        Iterator iterator = this.pendingRequests.keySet().iterator();
        while (iterator.hasNext())
            this.app.getRequestWrapper().cancelRequest((String)iterator.next());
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

    public FavoriteClickListener getRequestManager()
    {
        if (this.requestManager == null)
            this.requestManager = new FavoriteClickListener(this);
        return this.requestManager;
    }

    public StoreDetailClickListener getTracker()
    {
        if (this.tracker == null)
            this.tracker = new StoreDetailClickListener(this);
        return this.tracker;
    }

    final OtherStoreClickListener getScrollHandler()
    {
        if (this.scrollHandler == null)
            this.scrollHandler = new OtherStoreClickListener(this);
        return this.scrollHandler;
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
