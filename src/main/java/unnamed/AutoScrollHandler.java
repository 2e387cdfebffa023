/*
 * Advances an InstorzScrollViewPager by one page each time message 0 arrives, then schedules the
 * next step, so the pager keeps auto-scrolling.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.tortador.viewutils.InstorzScrollViewPager;

import java.lang.ref.WeakReference;

public class AutoScrollHandler extends Handler
{

	/**
	 * Held weakly so a queued message does not keep a detached pager alive; once the pager is
	 * collected, the message does nothing and no further step is scheduled.
	 */
	private final WeakReference<InstorzScrollViewPager>	pagerRef;

	public AutoScrollHandler(InstorzScrollViewPager pager)
	{
		pagerRef = new WeakReference<InstorzScrollViewPager>(pager);
	}

	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		switch (msg.what)
		{
			case 0:
				InstorzScrollViewPager pager = pagerRef.get();
				if (pager != null)
				{
					// The auto-scroll factor applies only to this programmatic step; restoring the
					// swipe factor right after it keeps user drags at their own speed.
					InstorzScrollViewPager.getScrollerOf(pager).setDurationScale(
									InstorzScrollViewPager.getAutoScrollDurationFactorOf(pager));
					pager.scrollToNext();
					InstorzScrollViewPager.getScrollerOf(pager).setDurationScale(
									InstorzScrollViewPager.getSwipeScrollDurationFactorOf(pager));
					// The next step waits for the interval plus this scroll's duration, e.g. 4000
					// + 600 = 4600 ms, so the pause starts when the animation ends.
					InstorzScrollViewPager.scheduleNextOf(
									pager,
									InstorzScrollViewPager.getIntervalOf(pager)
													+ InstorzScrollViewPager.getScrollerOf(pager).getDuration());
				}
				break;
			default:
				break;
		}
	}

}
