/*
 * Carries the input for linking two tickets under a named link type, plus the submitter inherited
 * from Request. Each ticket is given by its definition id and ticket id. The layout mirrors
 * LinkItemsRequest but is limited to tickets.
 */
package com.lorlarix.footprints.business.externalapi.entity;

/**
 * Links two tickets with a link type.
 */
public class LinkTicketsRequest extends Request {

	/**
	 * The first and second tickets are kept apart, so their order is preserved for link types
	 * where direction matters.
	 */
	private Long _firstTicketDefinitionId;
	private Long _firstTicketId;
	private Long _secondTicketDefinitionId;
	private Long _secondTicketId;
	private String _linkTypeName;

	public Long getFirstTicketDefinitionId() {
		return _firstTicketDefinitionId;
	}

	public void setFirstTicketDefinitionId(Long firstTicketDefinitionId) {
		_firstTicketDefinitionId = firstTicketDefinitionId;
	}

	public Long getFirstTicketId() {
		return _firstTicketId;
	}

	public void setFirstTicketId(Long firstTicketId) {
		_firstTicketId = firstTicketId;
	}

	public Long getSecondTicketDefinitionId() {
		return _secondTicketDefinitionId;
	}

	public void setSecondTicketDefinitionId(Long secondTicketDefinitionId) {
		_secondTicketDefinitionId = secondTicketDefinitionId;
	}

	public Long getSecondTicketId() {
		return _secondTicketId;
	}

	public void setSecondTicketId(Long secondTicketId) {
		_secondTicketId = secondTicketId;
	}

	public String getLinkTypeName() {
		return _linkTypeName;
	}

	public void setLinkTypeName(String linkTypeName) {
		_linkTypeName = linkTypeName;
	}
}
