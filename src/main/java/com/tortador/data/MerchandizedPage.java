/*
 * Holds the widget groups of one page and tags them all with a click ref.
 */
package com.tortador.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of widget groups: the home screen or a curated page.
 */
public class MerchandizedPage {

	public List<WidgetGroup> widgetGroups = new ArrayList<WidgetGroup>();

	public List<WidgetGroup> getWidgetGroups() {
		// A reply can leave the field null, so the getter puts an empty list in its place and
		// callers can loop without a null check.
		if (widgetGroups == null) {
			widgetGroups = new ArrayList<WidgetGroup>();
		}
		return widgetGroups;
	}

	/**
	 * Tags every widget of every group with ref, see WidgetGroup.setWidgetData.
	 */
	public void setWidgetClickRefs(String ref) {
		for (WidgetGroup group : getWidgetGroups()) {
			group.setWidgetData(ref);
		}
	}
}
