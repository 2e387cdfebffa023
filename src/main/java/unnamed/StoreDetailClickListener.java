/*
 * Click handler on offer cards that opens StoreDetailActivity for the clicked offer's store. The
 * view tag is the offer's index in the controller's data source. The offer is also added to the
 * recent views cache, and the startref extra is built the same way as in the other card listeners.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.tortador.data.StoreOfferView;
import com.tortador.instorz.Instorzapp;
import com.tortador.instorz.StoreDetailActivity;

class StoreDetailClickListener implements View.OnClickListener {
    final StoreOfferListController controller;
        
        StoreDetailClickListener(StoreOfferListController controller) {
            super();
            this.controller = controller;
        }
        
        public void onClick(View view) {
            if (view.getTag() != null) {
                int selectedIndex = (Integer) view.getTag();
                StoreOfferView offer = controller.dataSource.getOffers().get(selectedIndex);
                Instorzapp.recentViewsCache.addStore(offer);
                Intent intent = new Intent(controller.activity, StoreDetailActivity.class);
                intent.putExtra("storeid", offer.getStoreId());
                intent.putExtra("startref", controller.getLastQuery() + "_" + selectedIndex / 6 + "_0_" + selectedIndex + "_0");
                controller.activity.startActivity(intent);
            }
        }
    }
