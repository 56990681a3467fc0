/*
 * Mutable record of a broadcast message with a type, text, optional template id and an attached
 * ticket alert. Neither constructor checks its arguments. Without equals or hashCode, instances
 * compare by identity.
 */
package com.lorlarix.footprints.core.domain.core;

import com.lorlarix.footprints.core.domain.DomainObject;

public class BroadcastMessage implements DomainObject {

	private static final long serialVersionUID = -8318543114499218776L;
	
	private Long _id;
	private BroadcastMessageType _messageType;
	private String _messageText;
	private Long _messageTemplateId;
	
	private TicketAlert _ticketAlert;
	
	/**
	 * Sets only type, text and template id, leaving id and ticket alert null; it does not check
	 * that a template id goes with TEMPLATE or text with SIMPLE_TEXT.
	 */
	public BroadcastMessage( Long messageTemplateId, String messageText, BroadcastMessageType messageType ) {
		
		_messageTemplateId = messageTemplateId;
		_messageText = messageText;
		_messageType = messageType;
		
	}
	
	public BroadcastMessage() {
	}
	
	@Override
	public Long getId() {
		return _id;
	}
	
	public void setId( Long id ) {
		_id = id;
	}
	
	public BroadcastMessageType getMessageType() {
		return _messageType;
	}
	
	public void setMessageType( BroadcastMessageType messageType ) {
		_messageType = messageType;
	}
	
	public String getMessageText() {
		return _messageText;
	}
	
	public void setMessageText( String messageText ) {
		_messageText = messageText;
	}
	
	public Long getMessageTemplateId() {
		return _messageTemplateId;
	}
	
	public void setMessageTemplateId( Long messageTemplateId ) {
		_messageTemplateId = messageTemplateId;
	}
	
	public TicketAlert getTicketAlert() {
		return _ticketAlert;
	}
	
	public void setTicketAlert( TicketAlert ticketAlert ) {
		_ticketAlert = ticketAlert;
	}

}
