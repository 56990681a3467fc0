/*
 * Removes what hangs off a dynamic item: its broadcast ticket alerts, the ticket links that point
 * at it and the item links where it is the source. perform resolves the definition version if none
 * is given, runs these removals in that order, and returns the item wrapped in a new
 * AggregateDynamicItem. The dependency filter is only used in the debug message.
 */
package com.lorlarix.footprints.business.container.dynamicitem.dependency;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.business.notification.broadcast.BroadcastService;
import com.lorlarix.footprints.core.dataaccess.dao.DynamicItemLinkDao;
import com.lorlarix.footprints.core.dataaccess.dao.TicketLinkDao;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DependencyFilter;
import com.lorlarix.footprints.core.domain.DynamicItem;
import com.lorlarix.footprints.core.domain.DynamicItemLink;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.calendar.model.hibernate.TicketLink;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.Collection;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AggregateDynamicItemRemover extends AggregateDynamicItemDaoAction {

    private static final Log LOG = LogFactory.getLog();

    @Autowired
    private TicketLinkDao _ticketLinkDao;

    @Autowired
    private DynamicItemLinkDaoHelper _daoHelper;

    @Autowired
    private DynamicItemLinkDao _linkDao;

    @Autowired
    private BroadcastService _broadcastService;

    @Override
    public AggregateDynamicItem perform(final ItemDefinitionVersion element,
            final DependencyFilter filter, final DynamicItem dynamicItem) {
        
        NopUtils.unused(filter);
        
        // A null item returns null before any lookup or removal happens.
        if (dynamicItem == null) {
            return null;
        }
        ItemDefinitionVersion definitionVersion = element;
        if (definitionVersion == null) {
            definitionVersion = getItemDefinitionVersion(dynamicItem.getDefinitionId());
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug(
                    "Removing dependencies for dynamic item with itemDefinitionVersionId = {0}, "
                                    + "dynamicItemId = {1} and dependencyFilter = {2}",
                    definitionVersion.getId(), dynamicItem.getId(), filter);
        }
        // remove associated broadcast alerts with this item
        _broadcastService.removeTicketAlert(definitionVersion.getId(), dynamicItem.getId());
        // remove link to item
        removeLinkToItem(definitionVersion.getId(), dynamicItem.getId());
        // The alert and ticket-link calls above take the definition version id. This cleanup is
        // keyed by the id of the definition itself.
        deleteAllRelatedLinks(definitionVersion.getDefinition().getId(), dynamicItem.getId());

        return new AggregateDynamicItem(dynamicItem);
    }

    /**
     * Each source-side link is handed to the helper before the bulk delete runs, so the helper
     * still finds every link in place. The link list is read once, before any deletion.
     */
    private void deleteAllRelatedLinks(final long definitionId, final long dynamicItemId) {
        final List<DynamicItemLink> allLinks =
                _linkDao.findAllBySourceDefinitionAndSourceDynamicItem(definitionId,
                        dynamicItemId);
        for (final DynamicItemLink link : allLinks) {
            _daoHelper.deleteIfChildDependent(link);
        }
        _linkDao.deleteAllRelatedLinks(definitionId, dynamicItemId);
    }

    /**
     * Gathers the ticket links found for this item by definition version id and item id, and
     * passes them to removeLinks.
     */
    private void removeLinkToItem(final Long itemDefinitionId, final Long dynamicItemId) {
        final List<TicketLink> linksToItem =
                _ticketLinkDao.findByItem(itemDefinitionId, dynamicItemId, -1, -1);
        removeLinks(linksToItem);
    }

    /**
     * A null or empty collection does nothing. Otherwise every link is reloaded by id first and
     * removed in a second pass. Links that no longer load are skipped.
     */
    private void removeLinks(final Collection<TicketLink> links) {
        if (CollectionUtils.isNotEmpty(links)) {
            // reload each link as an attached entity before removal.
            final List<TicketLink> ticketLinks = Lists.newArrayList();
            for (final TicketLink link : links) {
                final TicketLink ticketLink = _ticketLinkDao.findById(link.getId());
                if (ticketLink != null) {
                    ticketLinks.add(ticketLink);
                }
            }
            for (final TicketLink link : ticketLinks) {
                _ticketLinkDao.remove(link);
            }
        }
    }
}
