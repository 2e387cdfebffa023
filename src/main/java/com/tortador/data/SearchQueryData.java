/*
 * Read-only search spec: free text plus filter values grouped by filter type. Either can be null,
 * since neither has a default.
 */
package com.tortador.data;

import java.util.List;
import java.util.Map;

/**
 * Search a widget opens: the text and the filters, keyed by filter type.
 */
public class SearchQueryData {

	private String text;

	private Map<String, List<String>> filters;

	public String getText() {
		return text;
	}

	public Map<String, List<String>> getFilters() {
		return filters;
	}
}
