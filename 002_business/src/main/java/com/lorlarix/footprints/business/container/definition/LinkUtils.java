/*
 * Creates DynamicItemLink objects from item definition ids, dynamic item ids and a link type id.
 */
package com.lorlarix.footprints.business.container.definition;

import com.lorlarix.footprints.core.domain.DynamicItemLink;

import org.springframework.stereotype.Component;

/**
 * Builds links between items.
 */
@Component
public class LinkUtils {

	public DynamicItemLink createItemLink(long fromItemDefinitionId, long toItemDefinitionId, Long fromDynamicItemId,
			Long toDynamicItemId, Long linkTypeId) {
		// Argument order differs here: the constructor takes the dynamic item ids before the
		// definition ids.
		return new DynamicItemLink(fromDynamicItemId, toDynamicItemId, fromItemDefinitionId, toItemDefinitionId, linkTypeId);
	}

}
