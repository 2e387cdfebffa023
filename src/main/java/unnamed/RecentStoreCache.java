package unnamed;

import com.tortador.data.OfferSnippet;
import com.tortador.data.StoreOfferView;
import com.tortador.instorz.Instorzapp;

import java.util.ArrayList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/*
 * Store ids are kept in access order: the head of the queue is the least
 * recently used store, the tail the most recently used one. Touching a store
 * moves its id to the tail.
 */

public class RecentStoreCache {

    public boolean loaded = false;
    private Queue<String> storeIdQueue = new ConcurrentLinkedQueue<String>();
    public Map<String, StoreOfferView> stores = new ConcurrentHashMap<String, StoreOfferView>();

    // When the cache is full, drops the snippets of the oldest store one by one,
    // and the store itself once it has no snippets left.
    private void evictOldest() {
        // Eviction runs from 50 ids until fewer remain, so a store with several snippets leaves
        // within one call and the new id keeps the cache at 50.
        while (storeIdQueue.size() >= 50) {
            // The head of the queue is the least recently used store.
            String oldest = getStoreIds().peek();

            StoreOfferView storeOfferView = stores.get(oldest);
            if (storeOfferView.getOfferSnippets() != null && storeOfferView.getOfferSnippets().size() > 0) {
                storeOfferView.getOfferSnippets().remove(0);
            }
            // A store that has no snippets is removed on the first pass.
            if (storeOfferView.getOfferSnippets().size() == 0) {
                stores.remove(oldest);
                getStoreIds().remove();
            }
        }
    }

    /**
     * An existing store moves to the tail, and the offer replaces any snippet with the same id.
     */
    public void addSnippet(OfferSnippet offerSnippet, StoreOfferView storeOfferView) {
        evictOldest();

        String storeId = storeOfferView.getStoreId();
        if (stores.get(storeId) != null) {
            touch(storeId);

            OfferSnippet findOffer = null;
            for (OfferSnippet o : stores.get(storeId).getOfferSnippets()) {
                // There is no break, so the last matching snippet is the one replaced.
                if (o.getId().equals(offerSnippet.getId())) {
                    findOffer = o;
                }
            }

            if (findOffer != null) {
                stores.get(storeId).getOfferSnippets().remove(findOffer);
            }

            // New snippets go to the end, so index 0 holds the oldest, which evictOldest removes
            // first.
            stores.get(storeId).getOfferSnippets().add(offerSnippet);
            storeOfferView = stores.get(storeId);
        } else {
            getStoreIds().add(storeId);
            // A new copy with an empty snippet list is cached, not the caller's object or its
            // snippets.
            StoreOfferView recentStore = new StoreOfferView();
            recentStore.setStoreId(storeOfferView.getStoreId());
            recentStore.setStoreName(storeOfferView.getStoreName());
            recentStore.setShoppingArea(storeOfferView.getShoppingArea());
            recentStore.setLocality(storeOfferView.getLocality());
            recentStore.setCity(storeOfferView.getCity());
            recentStore.setDistance(storeOfferView.getDistance());
            recentStore.setNumOffers(storeOfferView.getNumOffers());
            recentStore.setOfferSnippets(new ArrayList<OfferSnippet>());

            stores.put(storeId, recentStore);
            stores.get(storeId).getOfferSnippets().add(offerSnippet);
            storeOfferView = recentStore;
        }

        // Persists the cached copy, not the object passed in.
        Instorzapp.saveRecentViewAsync(storeOfferView);
    }

    /**
     * Like addSnippet but with no offer; only a new store is saved, and an existing one just moves
     * to the tail.
     */
    public void addStore(StoreOfferView storeOfferView) {
        evictOldest();

        String storeId = storeOfferView.getStoreId();
        if (stores.get(storeId) != null) {
            touch(storeId);

        } else {
            getStoreIds().add(storeId);
            StoreOfferView recentStore = new StoreOfferView();
            recentStore.setStoreId(storeOfferView.getStoreId());
            recentStore.setStoreName(storeOfferView.getStoreName());
            recentStore.setShoppingArea(storeOfferView.getShoppingArea());
            recentStore.setLocality(storeOfferView.getLocality());
            recentStore.setCity(storeOfferView.getCity());
            recentStore.setDistance(storeOfferView.getDistance());
            recentStore.setNumOffers(storeOfferView.getNumOffers());
            recentStore.setOfferSnippets(new ArrayList<OfferSnippet>());

            stores.put(storeId, recentStore);
            storeOfferView = recentStore;

            Instorzapp.saveRecentViewAsync(storeOfferView);
        }
    }

    /**
     * Stores the given object as is, with no copy, no eviction check and no save.
     */
    public void putStore(StoreOfferView storeOfferView) {
        String storeId = storeOfferView.getStoreId();
        if (stores.get(storeId) != null) {
            touch(storeId);
        } else {
            getStoreIds().add(storeId);
            stores.put(storeId, storeOfferView);
        }
    }

    /**
     * Moves the id to the tail; an id not yet present is simply appended.
     */
    public void touch(String storeId) {
        getStoreIds().remove(storeId);
        getStoreIds().add(storeId);
    }

    /**
     * Joins ids from least to most recent with #, e.g. a, b, c gives a#b#c; ids must not contain
     * #.
     */
    public String serializeStoreIds() {
        if (getStoreIds().size() > 0) {
            String[] storeIdArr = storeIdQueue.toArray(new String[1]);
            String serialized = "";
            for (int i = 0; i < storeIdArr.length; i++) {
                if (i == storeIdArr.length - 1) {
                    serialized += storeIdArr[i];
                } else {
                    serialized += storeIdArr[i] + "#"; // # is used as the
                                                       // separator
                }
            }
            return serialized;
        } else {
            return "";
        }
    }

    /**
     * Returns the live queue, so callers that add or remove change the cache order directly.
     */
    public Queue<String> getStoreIds() {
        return storeIdQueue;
    }
}
