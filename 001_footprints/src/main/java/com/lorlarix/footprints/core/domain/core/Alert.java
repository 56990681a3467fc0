/*
 * Pairs one application user with one ticket alert as a persistable domain object. The
 * two-argument constructor sets both links and leaves the identifier null until setId is called.
 */
package com.lorlarix.footprints.core.domain.core;

import com.lorlarix.footprints.core.domain.DomainObject;

/**
 * Records that a user has read a ticket alert.
 */
public class Alert implements DomainObject {

	private static final long serialVersionUID = 2818562264473415871L;

	private Long _id;
	private ApplicationUser _user;
	private TicketAlert _ticketAlert;

	/**
	 * Leaves the user, the alert and the id null, to be filled through the setters.
	 */
	public Alert() {
	}

	public Alert( ApplicationUser user, TicketAlert ticketAlert ) {
		_user = user;
		_ticketAlert = ticketAlert;
	}

	@Override
	public Long getId() {
		return _id;
	}

	public void setId( Long id ) {
		_id = id;
	}

	public ApplicationUser getUser() {
		return _user;
	}

	public void setUser( ApplicationUser user ) {
		_user = user;
	}

	public TicketAlert getTicketAlert() {
		return _ticketAlert;
	}

	public void setTicketAlert( TicketAlert ticketAlert ) {
		_ticketAlert = ticketAlert;
	}
}
