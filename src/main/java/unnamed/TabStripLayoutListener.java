/*
 * One-shot layout listener for a PagerSlidingTabStrip. After the first global layout it syncs the
 * strip's current position to the pager's current item and scrolls the strip to that tab with no
 * offset.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.view.ViewTreeObserver;

import com.tortador.viewutils.PagerSlidingTabStrip;

public class TabStripLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
	final PagerSlidingTabStrip	tabStrip;

	public TabStripLayoutListener(PagerSlidingTabStrip tabStrip)
	{
		this.tabStrip = tabStrip;
	}

	@Override
	@SuppressLint("NewApi")
	public void onGlobalLayout()
	{
		// Unregistering first keeps this from running again on every later layout pass.
		tabStrip.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		PagerSlidingTabStrip.setCurrentPosition(tabStrip, PagerSlidingTabStrip.getPager(tabStrip).getCurrentItem());
		PagerSlidingTabStrip.scrollToChild(tabStrip, PagerSlidingTabStrip.getCurrentPosition(tabStrip), 0);
	}

}
