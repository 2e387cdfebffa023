/*
 * Click handler on offer cards that opens OtherStoreActivity with a search limited to the clicked
 * offer's store. The card's view tag holds the offer's index in the controller's data source. The
 * listener takes the list's search request, or builds a new one, adds a STORE_NAME filter and
 * passes the request as JSON together with a startref string.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tortador.backend.SearchRequest;
import com.tortador.data.StoreOfferView;
import com.tortador.instorz.Instorzapp;
import com.tortador.instorz.OtherStoreActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class OtherStoreClickListener implements View.OnClickListener {
    final StoreOfferListController controller;
        
        OtherStoreClickListener(StoreOfferListController controller) {
            super();
            this.controller = controller;
        }

        @Override
        public void onClick(View view) {
            // Views with no tag are ignored. The tag must be an Integer index within the offers
            // list.
            if (view.getTag() != null) {
                int selectedIndex = (Integer) view.getTag();
                StoreOfferView offer = controller.dataSource.getOffers().get(selectedIndex);
                SearchRequest searchRequest = controller.dataSource.getSearchRequest();
                // Lists with no search of their own (saved, followed, outlets, area) start a fresh
                // one from the user and the last known location.
                if (searchRequest == null) {
                    searchRequest = new SearchRequest();
                    searchRequest.setUserId(Instorzapp.getUserId());
                    searchRequest.setLatitude(Instorzapp.lastKnownLocation.getLatitude());
                    searchRequest.setLongitude(Instorzapp.lastKnownLocation.getLongitude());
                    searchRequest.setPageNumber(1);
                }
                // The STORE_NAME filter is added to the request returned by getClonedRequest, not
                // to the request held by the data source.
                searchRequest = searchRequest.getClonedRequest();
                if (searchRequest.getFilters() == null) {
                    searchRequest.setFilters(new HashMap<String, List<String>>());
                }
                List<String> storeList = new ArrayList<String>();
                storeList.add(offer.getStoreName());
                // Any existing STORE_NAME filter is replaced by a single-entry list holding this
                // offer's store name.
                searchRequest.getFilters().put("STORE_NAME", storeList);
                Gson gson = new GsonBuilder().create();
                String requestJsonStr = gson.toJson(searchRequest);
                Intent intent = new Intent(controller.activity, OtherStoreActivity.class);
                intent.putExtra("otherstoresearch", requestJsonStr);
                // startref joins the last query, the index divided by 6 using integer division,
                // and the index itself; for example, query "shoes" and index 14 give
                // shoes_2_0_14_0.
                intent.putExtra("startref", controller.getLastQuery() + "_" + selectedIndex / 6 + "_0_" + selectedIndex + "_0");
                controller.activity.startActivity(intent);
            }
        }
    }
