/*
 * Declares one operation that returns a SearchResult grid for one item, given its definition
 * version and a depth.
 */
package com.lorlarix.footprints.business.container.dynamicitem.analysis;

import com.lorlarix.footprints.core.search.SearchResult;

public interface ImpactAnalysisProcessor {

	SearchResult asGrid(long dynamicItemId, long itemDefinitionVersionId, int depth);

}
