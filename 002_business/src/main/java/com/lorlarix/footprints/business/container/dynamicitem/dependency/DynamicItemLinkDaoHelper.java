/*
 * Applies a batch of link creations and deletions between dynamic items, then audits the batch
 * when it asks for that. Created links are de-duplicated and validated as a group before any new
 * one is stored. Deleted links are first resolved to their stored form. When a deleted link's
 * target belongs to a child-dependent definition, the target item is deleted instead of the link
 * being removed here. The batch's created and deleted collections are replaced by what was
 * actually stored or removed, so the audit sees those results.
 */
package com.lorlarix.footprints.business.container.dynamicitem.dependency;

import com.google.common.collect.Sets;
import com.lorlarix.footprints.business.container.audit.DynamicItemLinkAuditHelper;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.business.container.helper.LinkProcessorHelper;
import com.lorlarix.footprints.core.dataaccess.dao.DynamicItemLinkDao;
import com.lorlarix.footprints.core.definition.LinkTypeHelper;
import com.lorlarix.footprints.core.domain.DynamicItemLink;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinkTypeDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinksInfo;

import java.util.Collection;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DynamicItemLinkDaoHelper {

    @Autowired
    private ContainerDefinitionService _containerDefinitionService;

    @Autowired
    private ContainerDynamicItemService _containerDynamicItemService;

    @Autowired
    private DynamicItemLinkAuditHelper _auditHelper;

    @Autowired
    private DynamicItemLinkDao _linkDao;

    @Autowired
    private LinkTypeHelper _linktypeHelper;

    @Autowired
    private LinkProcessorHelper _linkProcessorHelper;

    /**
     * Creations run before deletions; a null or empty collection leaves the batch's collection as
     * it was.
     */
    public void updateLinks(LinksInfo links) {
        if (CollectionUtils.isNotEmpty(links.getCreatedLinks())) {
            Set<DynamicItemLink> added = addLinks(links.getCreatedLinks());
            links.setCreatedLinks(added);
        }
        if (CollectionUtils.isNotEmpty(links.getDeletedLinks())) {
            Set<DynamicItemLink> removed = removeLinks(links.getDeletedLinks());
            links.setDeletedLinks(removed);
        }
        if (links.getDoAudit()) {
            _auditHelper.auditLink(links);
        }
    }

    /**
     * Every new link (no id) is validated before any is stored, because the reverse-link check is
     * given the whole set. Links that already have an id pass through without validation or
     * storing. The result holds the DAO's return value for each new link.
     */
    private Set<DynamicItemLink> addLinks(Collection<DynamicItemLink> links) {
        Set<DynamicItemLink> uniqueLinks = Sets.newHashSet(links);
        for (DynamicItemLink link : uniqueLinks) {
            if (link.getId() == null) {
                _linkProcessorHelper.validateSingleLink(link);
                _linkProcessorHelper.validateReverseLink(link, uniqueLinks);
            }
        }
        Set<DynamicItemLink> added = Sets.newHashSet();
        for (DynamicItemLink link : uniqueLinks) {
            if (link.getId() == null) {
                added.add(_linkDao.add(link));
            } else {
                added.add(link);
            }
        }
        return added;
    }

    /**
     * Links not found in storage are skipped. When the target is child-dependent, its item is
     * deleted instead, and the link is neither removed here nor included in the result.
     */
    private Set<DynamicItemLink> removeLinks(Collection<DynamicItemLink> links) {
        Set<DynamicItemLink> removed = Sets.newHashSet();
        for (DynamicItemLink link : links) {
            DynamicItemLink persistedLink = getPersistedLink(link);
            if (persistedLink != null && !deleteIfChildDependent(persistedLink)) {
                removed.add(persistedLink);
            }
        }
        for (DynamicItemLink link : removed) {
            _linkDao.remove(link);
        }
        return removed;
    }

    /**
     * Looks up by id when the detached link has one, otherwise by both ends and link type. For a
     * symmetric link type it also tries the reversed direction, so a request to remove A to B
     * finds a link stored as B to A. Returns null when nothing matches.
     */
    private DynamicItemLink getPersistedLink(DynamicItemLink detachedLink) {
        DynamicItemLink persistedLink;
        if (detachedLink.getId() != null) {
            persistedLink = _linkDao.findById(detachedLink.getId());
        } else {
            persistedLink = _linkDao.findByDefinitionsAndItemAndLinkType(detachedLink.getFromItemDefinitionId(),
                    detachedLink.getFromDynamicItemId(), detachedLink.getToItemDefinitionId(),
                    detachedLink.getToDynamicItemId(), detachedLink.getLinkTypeId());
            if (persistedLink == null) {
                LinkTypeDefinitionVersion linkTypeDefinitionVersion = _linktypeHelper
                        .getLinkTypeVersionByDefinitionId(detachedLink.getLinkTypeId());
                if (linkTypeDefinitionVersion.getSymmetricLink()) {
                    persistedLink = _linkDao.findByDefinitionsAndItemAndLinkType(detachedLink.getToItemDefinitionId(),
                            detachedLink.getToDynamicItemId(), detachedLink.getFromItemDefinitionId(),
                            detachedLink.getFromDynamicItemId(), detachedLink.getLinkTypeId());
                }
            }
        }
        return persistedLink;
    }

    /**
     * Both target ids must be set, or Validate throws with the link id in its message. Returns
     * true only when the active version of the target definition is flagged child-dependent, after
     * deleting the target item. A null flag or a missing version counts as not dependent.
     */
    public boolean deleteIfChildDependent(DynamicItemLink link) {
        Validate.notNull(link.getToItemDefinitionId(),
                "Dynamic item link does not have a \"to\" ItemDefinitionVersionId. LinkId = " + link.getId());
        Validate.notNull(link.getToDynamicItemId(),
                "Dynamic item link does not have a \"to\" dynamic item id. LinkId = " + link.getId());
        long definitionId = link.getToItemDefinitionId();
        long dynamicItemId = link.getToDynamicItemId();
        ItemDefinitionVersion itemDefinitionVersion = (ItemDefinitionVersion) _containerDefinitionService
                .findActiveVersionByDefinitionId(definitionId);
        if (itemDefinitionVersion != null && itemDefinitionVersion.getIsChildDependent() != null
                && itemDefinitionVersion.getIsChildDependent()) {
            _containerDynamicItemService.delete(itemDefinitionVersion.getId(), dynamicItemId);
            return true;
        }
        return false;
    }
}
