/*
 * Creates the view for the page at an index; FactoryPagerAdapter calls it from instantiateItem.
 */
package unnamed;

import android.view.View;

public interface PageViewFactory
{
	View createView(int index);
}
