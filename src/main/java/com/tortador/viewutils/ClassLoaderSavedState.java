/*
 * An abstract Parcelable base for saved view state that writes only a wrapped parent state.
 * EMPTY_STATE stands for a view with no saved state, and ClassLoaderSavedStateCreator rebuilds
 * instances.
 */
package com.tortador.viewutils;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.ClassLoaderSavedStateCreator;

public abstract class ClassLoaderSavedState implements Parcelable {
	/**
	 * An empty SavedState constant, representing the base state of a View
	 * with no saved state.
	 */
	public static final ClassLoaderSavedState EMPTY_STATE = new ClassLoaderSavedState() {};

	private Parcelable superState = EMPTY_STATE;
	private ClassLoader classLoader = null;

	/**
	 * This runs after the field initializers, so superState ends up null, not EMPTY_STATE.
	 */
	ClassLoaderSavedState()	{
		superState = null;
		classLoader = null;
	}

	public static final Parcelable.Creator<ClassLoaderSavedState> CREATOR = new ClassLoaderSavedStateCreator();

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(superState, flags);
	}
}
