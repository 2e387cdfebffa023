/*
 * Keeps a PagerSlidingTabStrip in step with its ViewPager. Scroll progress moves and redraws the
 * strip, reaching idle realigns it to the current item, and a selection recolours the tab labels.
 * Each event is then forwarded to the strip's delegatePageListener when one is set.
 */
package unnamed;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.tortador.instorz.R;
import com.tortador.viewutils.PagerSlidingTabStrip;

public class TabStripPageListener implements ViewPager.OnPageChangeListener
{
	final PagerSlidingTabStrip	tabStrip;

	public TabStripPageListener(PagerSlidingTabStrip tabStrip)
	{
		this.tabStrip = tabStrip;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		PagerSlidingTabStrip.setCurrentPosition(tabStrip, position);
		PagerSlidingTabStrip.setCurrentPositionOffset(tabStrip, positionOffset);

		// The offset is that fraction of the current tab's width; for example, 0.25 of a 200-pixel
		// tab passes 50.
		PagerSlidingTabStrip.scrollToChild(tabStrip, position,
						(int) (positionOffset * PagerSlidingTabStrip.getTabsContainer(tabStrip).getChildAt(position).getWidth()));
		// Redraws the strip so its drawing reflects the new position and offset.
		tabStrip.invalidate();

		if (tabStrip.delegatePageListener != null)
		{
			tabStrip.delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
		// At idle the strip snaps to the pager's current item with zero offset, dropping any
		// fraction left over from the last onPageScrolled.
		if (state == ViewPager.SCROLL_STATE_IDLE)
		{
			PagerSlidingTabStrip.scrollToChild(tabStrip, PagerSlidingTabStrip.getPager(tabStrip).getCurrentItem(), 0);
		}

		if (tabStrip.delegatePageListener != null)
		{
			tabStrip.delegatePageListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageSelected(int position)
	{

		// The selected tab's tabtext view, if it is a TextView, gets actionbar_black; every other
		// entry in getTabTextViews then gets icon_black1. The list is skipped by position, so it
		// must use the same indexing as the tab container's children.
		View view = PagerSlidingTabStrip.getTabsContainer(tabStrip).getChildAt(position);
		View childView = view.findViewById(R.id.tabtext);
		if (childView instanceof TextView)
		{
			((TextView) childView).setTextColor(tabStrip.getResources().getColor(R.color.actionbar_black));
		}

		for (int j = 0; j < PagerSlidingTabStrip.getTabTextViews(tabStrip).size(); j++)
		{
			if (j != position)
			{
				TextView textview = PagerSlidingTabStrip.getTabTextViews(tabStrip).get(j);
				textview.setTextColor(tabStrip.getResources().getColor(R.color.icon_black1));
			}
		}

		if (tabStrip.delegatePageListener != null)
		{
			tabStrip.delegatePageListener.onPageSelected(position);
		}
	}

}
