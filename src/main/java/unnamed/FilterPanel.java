/*
 * Runs a slide-in filter panel on the search_filter view, made of a list of filter groups, each a
 * grid of options, with close, reset and apply buttons. Two maps hold state: selectedOptions is
 * the in-progress choice edited by the grid cells, and appliedFilters is what was last applied.
 * show() copies appliedFilters into selectedOptions before sliding in, the apply button copies the
 * selection back through applySelection, and the close button discards it. The shown and animating
 * flags, set by the animation listeners, keep show() and hide() from starting during a slide or
 * when the panel is already in the target state.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.tortador.instorz.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterPanel {
	/**
	 * Set by the reset button and cleared by FilterOptionAdapter once rebinding has emptied
	 * selectedOptions.
	 */
	boolean resetRequested = false;
	public boolean shown = false;
	public boolean animating = false;
	
	/**
	 * Vertical pixel distance of the slide: the panel starts this far from its resting place when
	 * shown and ends there when hidden.
	 */
	private int animationOffset;
	Activity activity;
	View filterView;
	LayoutInflater inflater;
	
	public Map<String, List<String>> filterOptions = null;
	public Map<String, String> displayNames = null;
	public List<String> filterKeys = new ArrayList<String>();
	/**
	 * Null until getSelectedOptions first runs, which show() triggers through resetSelection.
	 */
	public Map<String, List<String>> selectedOptions = null;
	private Map<String, List<String>> appliedFilters = new HashMap<String, List<String>>();
	private FilterItemClickListener itemClickListener = null;
	/**
	 * Receiver passed to show(), which the apply button calls after applying the selection.
	 */
	BooleanCallback callback;
	
	ListView filterListView;
	private View closeButton;
	private View resetButton;
	private View applyButton;
	
	public FilterPanel(Activity activity, int offset, Map<String, List<String>> options, Map<String, String> names) {
		this.activity = activity;
		this.animationOffset = offset;
		this.filterOptions = options;
		this.displayNames = names;
		this.filterView = this.activity.findViewById(R.id.search_filter);
		inflater = this.activity.getLayoutInflater();
		this.filterView.setOnTouchListener(new FilterTouchBlocker(this));
		
		// Only keys that have a display name become rows, in the map's iteration order. For
		// example, options for size and color with a name only for color yield one group.
		for(String k : this.filterOptions.keySet()) {
			if(this.displayNames.get(k) != null && !this.filterKeys.contains(k)) {
				this.filterKeys.add(k);
			}
		}
		
		this.filterListView = (ListView)this.filterView.findViewById(R.id.filter_listview);
		this.filterListView.setAdapter(new FilterGroupAdapter(this));
		
		this.closeButton = this.filterView.findViewById(R.id.close_filter);
		this.resetButton = this.filterView.findViewById(R.id.filter_apply_reset);
		this.applyButton = this.filterView.findViewById(R.id.apply_filter);
		
		this.closeButton.setOnClickListener(new FilterCloseListener(this));
		this.resetButton.setOnClickListener(new FilterResetListener(this));
		this.applyButton.setOnClickListener(new FilterApplyListener(this));
	}
	
	public void show(BooleanCallback callback) {
		if(!this.animating && !this.shown) {
			// Rebuilds the working selection from the applied filters each time, so choices
			// discarded by close don't reappear, and then redraws the cells to match.
			this.resetSelection();
			this.filterListView.invalidateViews();
			this.callback = callback;
			// Raising the panel and relaying out its parent puts it above sibling views before it
			// slides in.
			this.filterView.bringToFront();
			((View)this.filterView.getParent()).requestLayout();
			((View)this.filterView.getParent()).invalidate();
			// Starts animationOffset pixels away from its resting position and slides there in 400
			// ms; the listener then updates animating and shown.
			TranslateAnimation anim = new TranslateAnimation(0, 0, animationOffset, 0);
			anim.setDuration(400);
			anim.setAnimationListener(new FilterShowAnimationListener(this));
			this.filterView.startAnimation(anim);
		}
	}
	
	public void hide() {
		if(!this.animating && this.shown) {
			TranslateAnimation anim = new TranslateAnimation(0, 0, 0, animationOffset);
			anim.setDuration(400);
			anim.setAnimationListener(new FilterHideAnimationListener(this));
			this.filterView.startAnimation(anim);
		}
	}
	
	public FilterItemClickListener getItemClickListener() {
		// Created on first use and reused for every option cell.
		if(this.itemClickListener == null) this.itemClickListener = new FilterItemClickListener(this);
		return this.itemClickListener;
	}
	
	public Map<String, List<String>> getAppliedFilters() {
		return this.appliedFilters;
	}
	
	/**
	 * True only when some applied key is also a known filter key. Keys added by updateFilters that
	 * are missing from filterOptions don't count.
	 */
	public boolean hasAppliedFilters() {
		if(this.appliedFilters!=null) {
			for(String key : this.appliedFilters.keySet()) {
				if(this.filterOptions.get(key) != null) return true;
			}
		}
		return false;
	}
	
	public Map<String, List<String>> getSelectedOptions() {
		if(this.selectedOptions == null) {
			this.selectedOptions = new HashMap<String, List<String>>(0);
		}
		return this.selectedOptions;
	}
	
	public String toKey(String key) {
		return key;
	}
	
	public void applySelection() {
		// Each list is copied, so later edits to the working selection leave the applied filters
		// unchanged. A null or empty selection clears everything applied.
		if(this.selectedOptions != null && !this.selectedOptions.isEmpty()) {
			this.appliedFilters.clear();
			for(Map.Entry<String, List<String>> e : this.selectedOptions.entrySet()) {
				if(e.getValue() != null) {
					List<String> option = new ArrayList<String>();
					this.appliedFilters.put(e.getKey(), option);
					for(String str : e.getValue()) {
						option.add(str);
					}
				}
			}
		}
		else {
			this.appliedFilters.clear();
		}
	}
	
	/**
	 * Merges outside filters into the applied set key by key, replacing a key's list with the
	 * caller's list object itself. The working selection picks them up only at the next show().
	 */
	public void updateFilters(Map<String, List<String>> categoryFilter) {
		if(categoryFilter!=null && !categoryFilter.isEmpty()) {
			for(Map.Entry<String, List<String>> e : categoryFilter.entrySet()) {
				String key = e.getKey();
				this.appliedFilters.put(this.toKey(key), e.getValue());
			}
		}
		((BaseAdapter)this.filterListView.getAdapter()).notifyDataSetChanged();
	}
	
	public void resetSelection() {
		// getSelectedOptions creates the map on first use, so selectedOptions is non-null in the
		// loop below.
		this.getSelectedOptions().clear();
		if(!this.appliedFilters.isEmpty()) {
			for(Map.Entry<String, List<String>> e : this.appliedFilters.entrySet()) {
				if(e.getValue() != null) {
					this.selectedOptions.put(e.getKey(), new ArrayList<String>(0));
					for(String str : e.getValue()) {
						this.selectedOptions.get(e.getKey()).add(str);
					}
				}
			}
		}
	}
}
