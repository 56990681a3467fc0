/*
 * Keeps its own copy of an attendee list and hands iteration over that copy to
 * EwsAttendeeIterator, which yields SyncAttendee values.
 */
package com.lorlarix.footprints.core.domain.business.syncing;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jec.dto.ExchangeEventAttendeeDTO;

public class ExchangeAttendeeList implements SyncAttendeeList {
	private List<ExchangeEventAttendeeDTO> _attendees;
	
   public List<ExchangeEventAttendeeDTO> getAttendees() {
		return _attendees;
	}

	/**
	 * The list is copied, so later changes to the caller's list do not show here. A null argument
	 * gives an empty list rather than null, so iterator() always has a list to walk.
	 */
	public ExchangeAttendeeList(List<ExchangeEventAttendeeDTO> attendees) {
      if (attendees != null) {
         _attendees = new ArrayList<ExchangeEventAttendeeDTO>(attendees);
      }
      else {
         _attendees = new ArrayList<ExchangeEventAttendeeDTO>();
      }
   }    
   
   @Override
   public Iterator<SyncAttendee> iterator() {
      return new EwsAttendeeIterator(_attendees);
   }
}
