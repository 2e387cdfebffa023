/*
 * Click handler for one tab of a PagerSlidingTabStrip; it moves the strip's pager to the tab's
 * fixed position, but only when the strip reports that tabs can be selected.
 */
package unnamed;

import android.view.View;

import com.tortador.viewutils.PagerSlidingTabStrip;

public class TabClickListener implements View.OnClickListener
{
	final PagerSlidingTabStrip	tabStrip;
	private final int			position;

	public TabClickListener(PagerSlidingTabStrip tabStrip, int position)
	{
		this.tabStrip = tabStrip;
		this.position = position;
	}

	@Override
	public void onClick(View v)
	{
		if (PagerSlidingTabStrip.canSelectTab(tabStrip)) PagerSlidingTabStrip.getPager(tabStrip).setCurrentItem(position);
	}

}
