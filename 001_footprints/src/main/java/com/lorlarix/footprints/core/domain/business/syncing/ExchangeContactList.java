/*
 * Copies a contact list and hands iteration over that copy to EwsContactIterator.
 */
package com.lorlarix.footprints.core.domain.business.syncing;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ExchangeContactList implements SyncContactList {
	private List<EwsContact> _contacts;
	
	/**
	 * Unlike the attendee list, this constructor does not accept null: the ArrayList copy
	 * constructor throws NullPointerException.
	 */
	public ExchangeContactList(List<EwsContact>contacts){
		_contacts = new ArrayList<EwsContact>(contacts);
	}
	
	
	@Override
	public Iterator<SyncContact> iterator() {
		return new EwsContactIterator(_contacts);
	}

}
