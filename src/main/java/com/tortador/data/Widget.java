/*
 * Describes one card: its layout kind, texts, image and the page to open when tapped. Display
 * getters shorten and cache the texts. A lazily created listener, one per widget, forwards taps to
 * Instorzapp.navigateTo with the target page type, id, query, nearby flag and click reference, the
 * last two being set from outside, e.g. by WidgetGroup.setWidgetData.
 */
package com.tortador.data;

import android.app.Activity;
import android.view.View;

import com.tortador.instorz.Instorzapp;

public class Widget {

	public static final transient int STRIPE_CARD = 1;
	public static final transient int BANNER_SINGLE_CARD = 2;
	public static final transient int BANNER_TWO_CARD = 3;

	// viewType is 1 for stripe card, 2 for banner card, 3 for two banner
	// card
	// in one view group
	public int viewType;

	public String bgColor;

	public String imgPath;

	public String title;

	public String subtitle;

	public boolean viewMore;
	
	public boolean isExclusive = false;

	// an onclick link that navigates the coresponding view page,
	// ex: onClickPageType store onClickPageId storeId and
	// onClickQuery select all offer for that store
	public String onClickPageType;
	public String onClickPageId;
	public SearchQueryData onClickQuery;

	public String widgetDesc;

	private transient WidgetClickListener widgetClickListener;

	private transient String displayTitle = null;
	private transient String displaySubTitle = null;
	private transient String displayDesc = null;
	public transient boolean nearByOffer = false;

	public transient String clickRef = null;

	/**
	 * The same listener is reused for this widget, and each call repoints it, so taps navigate
	 * from the activity passed most recently.
	 */
	public WidgetClickListener getWidgetClickListener(Activity parentActivity) {
		if (widgetClickListener == null) {
			widgetClickListener = new WidgetClickListener(this, parentActivity);
		} else {
			widgetClickListener.parentActivity = parentActivity;
		}
		return widgetClickListener;
	}

	public String getDisplayTitle() {
		if (displayTitle == null) {
			displayTitle = title;
		}

		return displayTitle;
	}

	/**
	 * Shows at most the first two '#'-separated parts, each on its own line; a part over 21
	 * characters becomes its first 19 plus "...". "Flat 50% off#On all items" gives "Flat 50%
	 * off\nOn all items"; an empty first part leaves the second alone with no leading newline. A
	 * null subtitle returns null uncached.
	 */
	public String getDisplaySubTitle() {
		if (displaySubTitle != null) {
			return displaySubTitle;
		}

		if (subtitle != null) {
			displaySubTitle = "";
			String subTitles[] = subtitle.split("#");

			if (subTitles.length > 0 && subTitles[0].length() > 0) {
				if (subTitles[0].length() > 21) {
					displaySubTitle += subTitles[0].substring(0, 19) + "...";
				} else {
					displaySubTitle += subTitles[0];
				}
			}

			if (subTitles.length > 1 && subTitles[1].length() > 0) {
				String tmpSubTitle = subTitles[1];

				if (subTitles[1].length() > 21) {
					tmpSubTitle = subTitles[1].substring(0, 19) + "...";
				}

				if (displaySubTitle.length() > 0) {
					displaySubTitle = displaySubTitle + "\n" + tmpSubTitle;
				} else {
					displaySubTitle += tmpSubTitle;
				}
			}
		}
		return displaySubTitle;
	}

	/**
	 * A description over 21 characters becomes 19 plus "...", 22 in all; later calls cut that
	 * cached value again to the same string.
	 */
	public String getDisplayDesc() {
		if (displayDesc == null) {
			displayDesc = widgetDesc;
		}

		if (displayDesc != null && displayDesc.length() > 21) {
			displayDesc = displayDesc.substring(0, 19) + "...";
		}

		return displayDesc;
	}

	public static class WidgetClickListener implements View.OnClickListener {

		final Widget widget;
		Activity parentActivity;

		public WidgetClickListener(final Widget widget, Activity parentActivity) {
			super();
			this.widget = widget;
			this.parentActivity = parentActivity;
		}

		@Override
		public void onClick(View v) {

			// A missing click reference is passed on as an empty string.
			String clickRef = widget.clickRef != null ? widget.clickRef : "";

			Instorzapp.navigateTo(parentActivity,widget.onClickPageType,
					widget.onClickPageId, widget.onClickQuery, widget.nearByOffer, clickRef);

		}
	}

}
