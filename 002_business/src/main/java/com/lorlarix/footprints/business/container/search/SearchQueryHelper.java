package com.lorlarix.footprints.business.container.search;

import java.util.List;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.search.query.ItemQuery;
import com.lorlarix.footprints.core.search.query.SearchQuery;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Helpers on saved search queries.
 */
@Component
public class SearchQueryHelper {

	@Autowired
	private ContainerDefinitionService _containerDefinitionService;

	/**
	 * A copy of the query that searches only the items of the given subtype; the query itself is
	 * left unchanged.
	 */
	public SearchQuery trimItemQueriesBySubtype(SearchQuery searchQuery, Long subtypeId) {
		SearchQuery trimmed = searchQuery.clone();
		List<ItemQuery> itemQueries = Lists.newArrayList();
		for (ItemQuery itemQuery : trimmed.getItemQueries()) {
			DefinitionVersion item = _containerDefinitionService.findActiveVersionByDefinitionId(itemQuery.getDefinitionId());
			if (item != null && subtypeId.equals(item.getDefinition().getDefinitionSubtype().getId())) {
				itemQueries.add(itemQuery);
			}
		}
		trimmed.setItemQueries(itemQueries);
		return trimmed;
	}

}
