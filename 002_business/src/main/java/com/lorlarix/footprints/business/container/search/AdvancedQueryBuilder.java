/*
 * Declares the building blocks of advanced searches. These are linked-with and not-linked-with
 * conditions built from maps of definition ids to item id sets, and keyword and contains
 * conditions added to a given OperationFieldCondition. It also covers a whole SearchQuery for
 * linking one item to others, and the processing of field query conditions for global items.
 */
package com.lorlarix.footprints.business.container.search;

import com.lorlarix.footprints.core.domain.business.Directionality;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinkTypeDefinitionVersion;
import com.lorlarix.footprints.core.search.query.FieldQueryConditionInfo;
import com.lorlarix.footprints.core.search.query.LinkedWith;
import com.lorlarix.footprints.core.search.query.LinkingToObject;
import com.lorlarix.footprints.core.search.query.NotLinkedWith;
import com.lorlarix.footprints.core.search.query.OperationFieldCondition;
import com.lorlarix.footprints.core.search.query.SearchCriteriaCondition;
import com.lorlarix.footprints.core.search.query.SearchQuery;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface AdvancedQueryBuilder {

	NotLinkedWith buildNotLinkedWithCondition(LinkingToObject linkingToObj, Map<Long, Set<Long>> definitionIdItemsMap, Long itemDefnId);

	/**
	 * ContactSearchHelper calls this with a one-entry map from a contact's definition id to its
	 * id, with UNDIRECTED as the direction.
	 */
	LinkedWith buildLinkedWithCondition(Long linkTypeDefnVerId, Directionality direction, Map<Long, Set<Long>> definitionIdItemsMap, Long itemDefnId);

	void addKeywordCondition(ItemDefinitionVersion item, OperationFieldCondition condition);

	void addContainsCondition(ItemDefinitionVersion item, String fieldName, OperationFieldCondition condition);

	/**
	 * The overload above has no skipBusinessPermissions flag.
	 */
	void addContainsCondition(ItemDefinitionVersion item, String fieldName, OperationFieldCondition condition, boolean skipBusinessPermissions);

	/**
	 * Takes three Long ids (the item, the current active item and the link type definition
	 * version) and an int checkedLimit.
	 */
	SearchQuery buildSearchQueryForLinkTo(Long dynamicItemId, List<SearchCriteriaCondition> conditions, List<FieldQueryConditionInfo> fieldValues, Long currentActiveItemId, Set<ItemDefinitionVersion> associatedItems, ItemDefinitionVersion itemDefVer, Long linkTypeDefnVerId, int checkedLimit);

	List<FieldQueryConditionInfo> processGlobalItems(ItemDefinitionVersion itemDefnVer, Long dynamicItemId, List<FieldQueryConditionInfo> fieldValues, LinkTypeDefinitionVersion linkTypeDefVer, Boolean globalTicket);

}
