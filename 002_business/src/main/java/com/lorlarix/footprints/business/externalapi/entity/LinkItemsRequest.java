/*
 * Carries the input for linking two items of any type under a named link type, plus the inherited
 * submitter. Each side is given by a definition id and an item id, so the items can come from
 * different definitions.
 */
package com.lorlarix.footprints.business.externalapi.entity;

/**
 * Links two items with a link type.
 */
public class LinkItemsRequest extends Request {

	/**
	 * The first and second items are kept apart, so their order is preserved for link types where
	 * direction matters.
	 */
	private Long _firstItemDefinitionId;
	private Long _firstItemId;
	private Long _secondItemDefinitionId;
	private Long _secondItemId;
	/**
	 * Link type is chosen by name, not by id.
	 */
	private String _linkTypeName;

	public Long getFirstItemDefinitionId() {
		return _firstItemDefinitionId;
	}

	public void setFirstItemDefinitionId(Long firstItemDefinitionId) {
		_firstItemDefinitionId = firstItemDefinitionId;
	}

	public Long getFirstItemId() {
		return _firstItemId;
	}

	public void setFirstItemId(Long firstItemId) {
		_firstItemId = firstItemId;
	}

	public Long getSecondItemDefinitionId() {
		return _secondItemDefinitionId;
	}

	public void setSecondItemDefinitionId(Long secondItemDefinitionId) {
		_secondItemDefinitionId = secondItemDefinitionId;
	}

	public Long getSecondItemId() {
		return _secondItemId;
	}

	public void setSecondItemId(Long secondItemId) {
		_secondItemId = secondItemId;
	}

	public String getLinkTypeName() {
		return _linkTypeName;
	}

	public void setLinkTypeName(String linkTypeName) {
		_linkTypeName = linkTypeName;
	}
}
