/*
 * Declares the persistence operations for links between dynamic items. Each lookup is keyed by a
 * definition id plus a dynamic item id, and some are narrowed further by a link type given as a
 * link control definition id. Every paged finder here has a count method that takes the same
 * criteria without paging, so callers can size a page list.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.DynamicItemLink;
import com.lorlarix.footprints.core.domain.business.DefinitionSubtype;
import com.lorlarix.footprints.core.domain.business.LinkControlDefinitionVersion;

import java.util.List;

public interface DynamicItemLinkDao extends BaseDao<DynamicItemLink> {

	List<DynamicItemLink> findAllRelatedByDefinitionAndDynamicItem(Long definitionId, Long dynamicItemId);

	/**
	 * Find all links where the item provided is a source
	 * 
	 * @param definitionId
	 * @param dynamicItemId
	 */
	List<DynamicItemLink> findAllBySourceDefinitionAndSourceDynamicItem(Long definitionId, Long dynamicItemId);
	
	/**
	 * Paging is given as page and pageSize here, but findAllRelatedToLinkControl takes firstRow
	 * and numResults instead, so check which pair a method expects before passing values.
	 */
	List<DynamicItemLink> findAllRelatedLinks(DefinitionSubtype definitionSubtype, long definitionId, long dynamicItemId, int page, int pageSize);
	
	int countAllRelatedLinks(DefinitionSubtype definitionSubtype, long definitionId, long dynamicItemId);
	
	void deleteAllRelatedLinks(long definitionId, long dynamicItemId);

	/**
	 * Returns a single link rather than a list: the source item, the target item and the link
	 * control definition are expected to identify at most one link.
	 */
	DynamicItemLink findByDefinitionsAndItemAndLinkType(long sourceDefinitionId, long sourceDyanmcItemId, long targetDefinitionId, long targetDynamicItemId, long linkControlDefinitionId);

	List<DynamicItemLink> findAllBySourceDefinitionAndDynamicItemAndLinkType(Long containerDefinitionId, Long containerDynItemId, Long linkControlDefinitionId, int page, int pageSize);
	
	/**
	 * Takes the same criteria as the paged variant above but returns every match in one list.
	 */
	List<DynamicItemLink> findAllBySourceDefinitionAndDynamicItemAndLinkTypeNoPagination(Long containerDefinitionId, Long containerDynItemId, Long linkControlDefinitionId);

	int countAllBySourceDefinitionAndDynamicItemAndLinkType(Long containerDefinitionId, Long containerDynItemId, Long linkControlDefinitionId);

	List<DynamicItemLink> findAllByTargetDefinitionAndDynamicItemAndLinkType(Long linkedDefinitionId, Long linkedDynItemId, Long linkTypeId, int page, int pageSize);
	
	int countAllByTargetDefinitionAndDynamicItemAndLinkType(Long linkedDefinitionId, Long linkedDynItemId, Long linkTypeId); 
	
	long countResultsQueriedByExample(DynamicItemLink itemLinkExample);
	
	List<DynamicItemLink> findAllRelatedToLinkControl(LinkControlDefinitionVersion linkControl, long otherDefinitionId, long otherDynamicItemId,
			int firstRow, int numResults);
	
	/**
	 * Returns a long, while the other counts in this interface return an int.
	 */
	long countAllRelatedToLinkControl(LinkControlDefinitionVersion linkControl, long otherDefinitionId, long otherDynamicItemId);

}
