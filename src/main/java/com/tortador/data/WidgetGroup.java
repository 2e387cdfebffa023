/*
 * Holds a titled group of widgets with a layout kind and optional more button. Grid helpers treat
 * a two-banner widget and the widget after it as one row. setWidgetData tags each widget with a
 * click reference from a caller prefix, the group id and position.
 */
package com.tortador.data;

import java.util.ArrayList;
import java.util.List;

public class WidgetGroup {

	public static final int HORIZONTAL_LIST_VCARD = 1;
	public static final int VIEWPAGER_CARD = 2;
	public static final int GRIDVIEW_CARD = 3;// GridView for stricpped view


	public String title;

	public int viewType;

	public InstorzButton moreButton;

	public List<Widget> widgetList = new ArrayList<Widget>();

	public String subScript;

	public String widgetGroupId;

	// fro pagination
	public transient int index = 0;

	public transient int offset = 0;

	/**
	 * Types [2,3,x,1] give 3 rows: the banner, the two-banner with x, then the stripe; a trailing
	 * two-banner still counts as one row.
	 */
	public int getGridRowCount() {
		int rowCount = 0;
		int index = 0;
		while (index < widgetList.size()) {

			Widget tmpWidget = widgetList.get(index);

			if (tmpWidget.viewType == Widget.BANNER_TWO_CARD) {
				index = index + 2;
			} else {
				index = index + 1;
			}
			rowCount = rowCount + 1;
		}
		return rowCount;
	}

	/**
	 * Walks rows as getGridRowCount does, refilling resultList per row; a pos past the last row
	 * returns the last row, and no widgets give an empty list.
	 */
	public List<Widget> getWidgetListForPos(int pos) {
		int currPos = 0;
		int index = 0;
		List<Widget> resultList = new ArrayList<Widget>();
		while (index < widgetList.size()) {

			Widget tmpWidget = widgetList.get(index);

			resultList.clear();
			if (tmpWidget.viewType == Widget.BANNER_TWO_CARD) {
				// A two-banner in last place has no partner and fills its row alone.
				if (widgetList.size() >= index + 2) {
					resultList.add(widgetList.get(index));
					resultList.add(widgetList.get(index + 1));
					index += 2;
				} else {
					resultList.add(widgetList.get(index));
					index = index + 1;
				}
			} else {
				resultList.add(widgetList.get(index));
				index = index + 1;
			}

			if (currPos == pos) {
				break;
			}
			currPos += 1;
		}
		return resultList;
	}

	public void setWidgetData(String ref) {
		if (ref == null) {
			ref = "";
		}

		int index = 0;

		for (Widget tmpWidget : widgetList) {
			if ("offer".equals(tmpWidget.onClickPageType)) {
				tmpWidget.nearByOffer = true;
			}

			// Prefix "home" with group "g1" gives "home_g1_0", "home_g1_1"; a null prefix gives
			// "_g1_0".
			tmpWidget.clickRef = ref + "_" + widgetGroupId + "_" + index;
			index += 1;
		}

		if (moreButton != null) {
			moreButton.clickRef = ref + "_" + widgetGroupId + "_morebutton";
		}

	}
}
