/*
 * Supplies a ViewPager with a fixed number of pages whose views come from a PageViewFactory. Each
 * page's view is also its key object, so instantiateItem adds and returns the view,
 * isViewFromObject compares identity, and destroyItem removes that view from the container.
 */
package unnamed;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public class FactoryPagerAdapter extends PagerAdapter
{

	private PageViewFactory	factory;
	private int	count;

	public FactoryPagerAdapter(int count, PageViewFactory factory)
	{
		this.count = count;
		this.factory = factory;
	}

	@Override
	public int getCount()
	{
		return count;
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{

		View child = factory.createView(position);
		container.addView(child);
		return child;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View) object);
	}

}
