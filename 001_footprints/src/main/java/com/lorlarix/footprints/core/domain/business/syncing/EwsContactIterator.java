/*
 * Walks a list of EwsContact objects and returns a new ExchangeContact built from the next contact
 * on each call to next().
 */
package com.lorlarix.footprints.core.domain.business.syncing;

import java.util.List;

public class EwsContactIterator extends SyncIterator<SyncContact, EwsContact> {
    public EwsContactIterator(List<EwsContact> contacts) {
        super(contacts);
    }

    @Override
    public SyncContact next() {
        EwsContact contact = super.getIterator().next();
        return new ExchangeContact(contact);
    }
}
