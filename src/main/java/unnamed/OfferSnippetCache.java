/*
 * Keeps offer snippets, and the stores that contain them, in memory. snippetIdQueue and
 * storeIdQueue hold ids in order of use with the oldest at the head; the mark methods move an id
 * to the tail, while snippetsById and storesById hold the objects themselves. Single-snippet
 * inserts evict the least recently used snippets first. Each change to a store's snippet list is
 * persisted through Instorzapp, and a store is dropped from persistence once its last snippet is
 * gone.
 */
package unnamed;

import com.tortador.data.OfferSnippet;
import com.tortador.data.StoreOfferView;
import com.tortador.instorz.Instorzapp;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class OfferSnippetCache
{
	/**
	 * Keyed by store id; storeIdQueue holds the same ids in order of use.
	 */
	public Map<String, StoreOfferView> 	storesById;
	public boolean						loaded	= false;

	/**
	 * Snippet ids with the least recently used at the head; its size is the measure eviction
	 * checks.
	 */
	private Queue<String>				snippetIdQueue	= new ConcurrentLinkedQueue<String>();
	private Queue<String>				storeIdQueue	= new ConcurrentLinkedQueue<String>();
	private Map<String, OfferSnippet>	snippetsById	= new ConcurrentHashMap<String, OfferSnippet>();

	public OfferSnippetCache()
	{
		storesById = new ConcurrentHashMap<String, StoreOfferView>();
	}

	/**
	 * Evicts least recently used snippets until the queue holds fewer than 50 ids. It is called
	 * before each single insert.
	 */
	private void evictOldest()
	{
		// The size counts queue entries, so the queue must stay in step with snippetsById. For
		// example, with 50 ids queued the head is removed, leaving 49, and the caller's insert
		// brings the count back to 50.
		while (snippetIdQueue.size() >= 50)
		{
			String snippetId = snippetIdQueue.remove();
			OfferSnippet oldest = snippetsById.remove(snippetId);
			if (oldest != null)
			{
				StoreOfferView store = storesById.get(oldest.storeId);
				if (store != null)
				{
					// When the store's list becomes empty, the store also leaves storeIdQueue and
					// the persisted offers; otherwise the smaller store is saved again.
					store.getOfferSnippets().remove(oldest);
					if (store.getOfferSnippets().size() == 0)
					{
						storesById.remove(store.getStoreId());
						storeIdQueue.remove(store.getStoreId());
						Instorzapp.removeSavedOffer(store);
					}
					else
						Instorzapp.saveOfferAsync(store);

				}
			}
		}

	}

	public void markSnippetUsed(String snippetId)
	{
		// remove scans the queue linearly, then the id is appended as most recent; an id that is
		// not queued is simply added.
		snippetIdQueue.remove(snippetId);
		snippetIdQueue.add(snippetId);
	}

	public void markStoreUsed(String storeId)
	{
		storeIdQueue.remove(storeId);
		storeIdQueue.add(storeId);
	}

	/**
	 * storeId must be the snippet's own store, because it is not read from the snippet.
	 */
	public void removeSnippet(String snippetId, String storeId)
	{
		snippetIdQueue.remove(snippetId);
		OfferSnippet removed = snippetsById.remove(snippetId);
		if (removed != null)
		{
			StoreOfferView store = storesById.get(storeId);
			if (store != null)
			{
				store.getOfferSnippets().remove(removed);
				if (store.getOfferSnippets().size() == 0)
				{
					storesById.remove(storeId);
					storeIdQueue.remove(storeId);
					Instorzapp.removeSavedOffer(store);
				}
				else
					Instorzapp.saveOfferAsync(store);
			}
		}
	}

	public void addSnippet(OfferSnippet snippet)
	{
		// The snippet's store must already be in storesById, since both branches use it;
		// addSnippetToStore handles unknown stores. A known snippet only has its recency
		// refreshed, and in either case the store is marked used and saved.
		StoreOfferView store = storesById.get(snippet.storeId);
		if (snippetsById.get(snippet.getId()) != null)
		{
			markSnippetUsed(snippet.getId());
		}
		else
		{
			// Evicting before the insert keeps the new snippet out of the eviction.
			evictOldest();
			snippetIdQueue.add(snippet.getId());
			snippetsById.put(snippet.getId(), snippet);
			storesById.get(snippet.storeId).getOfferSnippets().add(snippet);
		}
		markStoreUsed(store.getStoreId());
		Instorzapp.saveOfferAsync(store);
	}

	public void addSnippetToStore(OfferSnippet snippet, StoreOfferView store)
	{
		// A known snippet only refreshes the recency of itself and of the passed store, without
		// saving.
		if (snippetsById.get(snippet.getId()) != null)
		{
			markSnippetUsed(snippet.getId());
			markStoreUsed(store.getStoreId());
			return;
		}
		evictOldest();
		snippetIdQueue.add(snippet.getId());
		snippetsById.put(snippet.getId(), snippet);

		// For the first snippet of a store id, the passed store becomes the cached one and is
		// queued as most recent. Otherwise the snippet goes into the already cached store, and the
		// passed store object is not used.
		if (storesById.get(snippet.storeId) == null)
		{
			store.getOfferSnippets().add(snippet);
			storesById.put(snippet.storeId, store);
			storeIdQueue.add(snippet.storeId);
		}
		else
		{
			storesById.get(snippet.storeId).getOfferSnippets().add(snippet);
			markStoreUsed(snippet.storeId);
		}
		Instorzapp.saveOfferAsync(storesById.get(snippet.storeId));
	}

	public boolean hasStore(String storeId)
	{
		return storesById.get(storeId) != null;
	}

	public boolean hasSnippet(String snippetId)
	{
		return snippetsById.get(snippetId) != null;
	}

	/**
	 * Stores without snippets are skipped, and a store already cached is only marked used, with
	 * the passed snippets ignored. A new store's snippets are all queued without eviction or
	 * saving, so the snippet queue can exceed 50 until the next single insert trims it.
	 */
	public void addStore(StoreOfferView store)
	{
		if (store == null || store.getOfferSnippets() == null
				|| store.getOfferSnippets().size() == 0)
			return;
		String storeId = store.getStoreId();
		if (storesById.get(storeId) != null)
		{
			markStoreUsed(storeId);
		}
		else
		{
			storesById.put(store.getStoreId(), store);
			storeIdQueue.add(store.getStoreId());

			for (OfferSnippet snippet : store.getOfferSnippets())
			{
				snippetIdQueue.add(snippet.getId());
				snippetsById.put(snippet.getId(), snippet);
			}

		}
	}

	/**
	 * Joins store ids from least to most recently used with '#': a queue [a, b, c] gives "a#b#c",
	 * and an empty queue gives an empty string.
	 */
	public String joinStoreIds()
	{
		if (storeIdQueue.size() > 0)
		{
			String[] ids = storeIdQueue.toArray(new String[1]);
			String joined = "";
			for (int i = 0; i < ids.length; i++)
				if (i == ids.length - 1) joined += ids[i];
				else
					joined += ids[i] + "#";
			return joined;
		}
		else
			return "";
	}
}
