/*
 * Stand-in for the Baidu search SDK: the place names suggested for a keyword. The stand-in
 * search has no place data, so its results hold no suggestions (null list).
 */
package com.baidu.mapapi.search.sug;

import java.util.List;

public class SuggestionResult {

	private final List<SuggestionInfo> suggestions;

	SuggestionResult(List<SuggestionInfo> suggestions) {
		this.suggestions = suggestions;
	}

	public List<SuggestionInfo> getAllSuggestions() {
		return suggestions;
	}

	public static class SuggestionInfo {
		public String key;
		public String city;
		public String district;
	}
}
