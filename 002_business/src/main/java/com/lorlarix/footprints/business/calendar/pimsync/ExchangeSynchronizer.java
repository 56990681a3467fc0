/*
 * Declares the synchronization operations between application items and Exchange. Items can be
 * pushed to Exchange one at a time or many at once through a CalendarPimSyncManager. Items read
 * from Exchange can be applied, optionally into a given container, using a map of PIM information
 * and the user's profile configuration.
 */
package com.lorlarix.footprints.business.calendar.pimsync;

import com.lorlarix.footprints.core.domain.business.calendar.model.CollectionItem;
import com.lorlarix.footprints.core.domain.business.settings.PimUserSystemProfileConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.syncing.ExchangeSyncronizableObject;
import com.lorlarix.footprints.core.externaldata.PimInformation;

import java.util.Map;

public interface ExchangeSynchronizer {

    void syncItemsToExchange(final Map<Object, PimInformation> pimInformationMap,
        final PimUserSystemProfileConfigurationInfo profileConfiguration,
        final CalendarPimSyncManager syncManager);

    void syncItemToExchange(final PimInformation apptDetails,
        final CalendarPimSyncManager syncManager,
        final PimUserSystemProfileConfigurationInfo profileConfiguration);

    void syncFromExchange(final Iterable<ExchangeSyncronizableObject> itemsSynchronizable,
        final Map<Object, PimInformation> pimInformationMap,
        final PimUserSystemProfileConfigurationInfo profileConfiguration);

    /**
     * Variant of syncFromExchange that also receives a container item.
     */
    void syncFromExchangeToContainer(final Iterable<ExchangeSyncronizableObject> itemsSynchronizable,
        final Map<Object, PimInformation> pimInformationMap,
        final PimUserSystemProfileConfigurationInfo profileConfiguration,
        CollectionItem container);
}
