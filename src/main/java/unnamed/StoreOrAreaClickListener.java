/*
 * Click handler for cards that may stand for a store or a shopping area, using the offer at the
 * index held in the view tag. Store cards open StoreDetailActivity and are recorded in the recent
 * views cache; area cards open ShoppingAreaActivity with the area id.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.tortador.data.StoreOfferView;
import com.tortador.instorz.Instorzapp;
import com.tortador.instorz.ShoppingAreaActivity;
import com.tortador.instorz.StoreDetailActivity;

class StoreOrAreaClickListener implements View.OnClickListener {
    final StoreOfferListController controller;
        
        StoreOrAreaClickListener(StoreOfferListController controller) {
            super();
            this.controller = controller;
        }

        @Override
        public void onClick(View view) {
            if (view.getTag() != null) {
                int selectedIndex = (Integer) view.getTag();
                StoreOfferView offer = controller.dataSource.getOffers().get(selectedIndex);
                Intent intent = null;

                // The store screen is chosen when the store id has at least two characters after
                // trimming, or when there is no area id. For example, store id " x" with area id
                // "A1" opens the area, while a null area id opens the store screen even with a
                // null store id.
                if ((offer.getStoreId() != null && offer.getStoreId().trim().length() >= 2) || offer.getShoppingAreaId() == null || offer.getShoppingAreaId().length() <= 0) {

                    Instorzapp.recentViewsCache.addStore(offer);
                    intent = new Intent(controller.activity, StoreDetailActivity.class);
                    intent.putExtra("storeid", offer.getStoreId());
                    intent.putExtra("startref", controller.getLastQuery() + "_" + selectedIndex / 6 + "_0_" + selectedIndex + "_0");
                    controller.activity.startActivity(intent);
                    return;
                }

                // clicked on a shopping area card
                intent = new Intent(controller.activity, ShoppingAreaActivity.class);
                intent.putExtra("shopareaId", offer.getShoppingAreaId());
                intent.putExtra("startref", controller.getLastQuery() + "_" + selectedIndex / 6 + "_0_" + selectedIndex + "_0");
                controller.activity.startActivity(intent);

            }
        }
    }
