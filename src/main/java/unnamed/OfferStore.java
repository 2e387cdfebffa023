/*
 * Holder for offers keyed by id, plus a queue of ids still pending. Both use concurrent
 * collections, so several threads may add and read at once.
 */
package unnamed;

import com.tortador.data.StoreOfferView;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class OfferStore {
   public boolean ready = false;
   private Queue<String> pendingIds = new ConcurrentLinkedQueue<String>();
   public Map<String, StoreOfferView> offersById = new ConcurrentHashMap<String,StoreOfferView>();
   
    
   public  Queue<String> getPendingIds(){
	   return pendingIds;
   }

   
}
