/*
 * Parcelable creator that rebuilds PagerSlidingTabStrip.SavedState from a parcel. The untyped
 * createFromParcel and newArray delegate to typed helpers, which construct the state or an empty
 * array of the requested size.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.tortador.viewutils.PagerSlidingTabStrip;

public class SavedStateCreator implements Parcelable.Creator
{
	@Override
	public Object createFromParcel(Parcel in)
	{
		return createState(in);
	}

	@Override
	public Object[] newArray(int size)
	{
		return newStateArray(size);
	}

	public PagerSlidingTabStrip.SavedState createState(Parcel in)
	{
		return new PagerSlidingTabStrip.SavedState(in);
	}

	public PagerSlidingTabStrip.SavedState[] newStateArray(int size)
	{
		return new PagerSlidingTabStrip.SavedState[size];
	}
}
