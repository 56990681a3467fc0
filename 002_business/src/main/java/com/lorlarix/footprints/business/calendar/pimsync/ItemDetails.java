package com.lorlarix.footprints.business.calendar.pimsync;

import com.lorlarix.footprints.core.domain.business.syncing.SyncItemStatus;

import java.util.List;

import jec.ExchangeGeneralException;

/**
 * Lets sync code fetch, wrap and mark items without knowing their EWS type. T is the item type,
 * and E is the collection built from a list of T.
 */
interface ItemDetails<T, E> {

    /**
     * @param itemId The exchange id
     * @return The item which its EWS id is matching with the id that there was passed
     * @throws ExchangeGeneralException Error while performing EWS request
     */
    T getItemDetails(final String itemId) throws ExchangeGeneralException;

    /**
     * Creates a list depending on the concrete instance that is being used
     * 
     * @param items Items to wrap around
     * @return The list with the elements wrapped, it can be a list or array depending on the implementation
     */
    E createSyncItemList(final List<T> items);

    /**
     * It sets the status of the item using its interface
     * 
     * @param item The item to set the status
     * @param status The Sync item status to set
     */
    void setStatus(final T item, final SyncItemStatus status);

}
