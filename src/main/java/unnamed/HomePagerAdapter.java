/*
 * Supplies the four home pages and keeps HomeScreen's fragments map in step with them. getItem
 * creates a new fragment for a position and records it in the map; destroyItem puts null back at
 * that position, which the null checks in the page listeners rely on. The page count and the
 * titles both come from pageTitles.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.tortador.instorz.HomeScreen;

public class HomePagerAdapter extends FragmentStatePagerAdapter {
	final HomeScreen screen;
    private final String[] pageTitles = {"Discover", "Nearby", "Feed", "Me"};
    public HomePagerAdapter(HomeScreen homeScreen, FragmentManager fm) {
        super(fm);
        this.screen = homeScreen;
    }

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		screen.fragments.put(position, null);
	}

	@Override
	public Fragment getItem(int position) {
        // Create fragment object
        Fragment fragment = null;
        switch(position) {
            case 0:
                fragment = new SearchFragment();
                screen.fragments.put(position, fragment);
                break;
            case 1:
                fragment = new NearbyFragment();
                screen.fragments.put(position, fragment);
                break;
            case 2:
                fragment = new FeedFragment();
                screen.fragments.put(position, fragment);
                break;
            // Any position other than 0, 1 or 2 yields a ProfileFragment; with getCount returning
            // 4, that is position 3.
            default:
                fragment = new ProfileFragment();
                screen.fragments.put(position, fragment);
                break;
        }
		
		return fragment;
	}
	
	@Override
    public int getCount() {
        // One page per title.
        return pageTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        return pageTitles[position];
    }
}
