/*
 * Contract for a search engine: run a query with or without a total count, count matches only, or
 * render the query as engine-native text.
 */
package com.lorlarix.footprints.core.search;

import com.lorlarix.footprints.core.search.query.SearchQuery;

/**
 * Provides access to searching engines.
 */
public interface SearchProvider {

	public SearchResult execute(SearchQuery query);
	public SearchResult executeWithoutTotal(SearchQuery query);
	public long count(SearchQuery query);
	public String compileToNativeQuery(SearchQuery query);
	
}
