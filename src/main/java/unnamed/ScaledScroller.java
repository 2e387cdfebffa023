/*
 * Scroller whose scrolls each last the requested duration times a settable factor, so the pager
 * can use one speed for auto-scrolling and another for swipes.
 */
package unnamed;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.tortador.viewutils.InstorzScrollViewPager;

public class ScaledScroller extends Scroller
{

	/**
	 * A value of 1 leaves durations unchanged.
	 */
	private double			durationScale	= 1;
	final InstorzScrollViewPager	pager;

	public ScaledScroller(InstorzScrollViewPager pager, Context context, Interpolator interpolator)
	{
		super(context, interpolator);
		this.pager = pager;
	}

	public void setDurationScale(double scale)
	{
		durationScale = scale;
	}

	// scales the requested scroll duration
	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration)
	{
		// The product is truncated to int: 250 ms at a scale of 2.5 gives 625 ms, and at 0.3 it
		// gives 75 ms.
		super.startScroll(startX, startY, dx, dy, (int) (duration * durationScale));
	}

}
