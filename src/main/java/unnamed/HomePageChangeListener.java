/*
 * Reloads content for whichever home page becomes selected: page 1 loads offers and shows the
 * current location text, page 2 loads feeds, page 3 refreshes user info, and page 0 only logs.
 * Fragments are looked up in the screen's shared fragments map, which holds null for pages whose
 * fragment was destroyed, so each branch skips a missing one.
 */
package unnamed;

import android.support.v4.view.ViewPager;
import android.util.Log;

import com.tortador.instorz.HomeScreen;

public class HomePageChangeListener implements ViewPager.OnPageChangeListener{
    final HomeScreen screen;
    public HomePageChangeListener(HomeScreen homeScreen) {
        this.screen = homeScreen;
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
    }

    @Override
    public void onPageSelected(int page) {
        Log.i("HomeScreen", "onScroll " + page);
        if(page == 1) {
            // The casts match the types HomePagerAdapter.getItem stores at each position.
            if(screen.fragments != null && screen.fragments.get(page) != null) {
                ((NearbyFragment) screen.fragments.get(page)).loadOffers(AppConfig.defaultOnlyOffers);
                ((NearbyFragment) screen.fragments.get(page)).setStatusText(screen.currentLocationText);
            }
        } else if (page == 2) {

            if(screen.fragments != null && screen.fragments.get(page) != null) {
                ((FeedFragment) screen.fragments.get(page)).loadFeeds();
            }

        } else if(page == 3) {
            if (screen.fragments != null && screen.fragments.get(page) != null) {
                ((ProfileFragment) screen.fragments.get(page)).refreshUserInfo();
            }
        }

    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

}
