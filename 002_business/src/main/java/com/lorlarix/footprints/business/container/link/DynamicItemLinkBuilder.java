package com.lorlarix.footprints.business.container.link;

import java.util.Map;

import com.lorlarix.footprints.core.domain.DynamicItemLink;

/**
 * Builds a link from a map keyed by the link's property names (id, fromDynamicItemId,
 * toDynamicItemId, fromItemDefinitionId, toItemDefinitionId, linkTypeId); the definition ids can be
 * set apart.
 */
public class DynamicItemLinkBuilder {

	private final Map<String, Long> _linkAsMap;

	private Long _fromItemDefinitionId;

	private Long _toItemDefinitionId;

	public DynamicItemLinkBuilder(Map<String, Long> linkAsMap) {
		_linkAsMap = linkAsMap;
		_fromItemDefinitionId = linkAsMap.get("fromItemDefinitionId");
		_toItemDefinitionId = linkAsMap.get("toItemDefinitionId");
	}

	public DynamicItemLinkBuilder setFromItemDefinitionId(Long fromItemDefinitionId) {
		_fromItemDefinitionId = fromItemDefinitionId;
		return this;
	}

	public DynamicItemLinkBuilder setToItemDefinitionId(Long toItemDefinitionId) {
		_toItemDefinitionId = toItemDefinitionId;
		return this;
	}

	public DynamicItemLink build() {
		DynamicItemLink link = new DynamicItemLink(_linkAsMap.get("fromDynamicItemId"), _linkAsMap.get("toDynamicItemId"),
				_fromItemDefinitionId, _toItemDefinitionId, _linkAsMap.get("linkTypeId"));
		link.setId(_linkAsMap.get("id"));
		return link;
	}

}
