/*
 * Rebuilds a ClassLoaderSavedState by reading one Parcelable from the parcel and returning the
 * shared EMPTY_STATE, not a new object.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.tortador.viewutils.ClassLoaderSavedState;

/**
 * ClassLoaderSavedState only ever writes a null superState, so EMPTY_STATE is the one state it
 * can read back.
 */
public class ClassLoaderSavedStateCreator implements Parcelable.Creator<ClassLoaderSavedState> {

    @Override
    public ClassLoaderSavedState createFromParcel(Parcel in) {
        Parcelable superState = in.readParcelable(null);
        if (superState != null) {
            // A non-null superState fails with an exception instead of yielding a partial state.
            throw new IllegalStateException("superState must be null");
        }
        return ClassLoaderSavedState.EMPTY_STATE;
    }

    @Override
    public ClassLoaderSavedState[] newArray(int size) {
        return new ClassLoaderSavedState[size];
    }
}
