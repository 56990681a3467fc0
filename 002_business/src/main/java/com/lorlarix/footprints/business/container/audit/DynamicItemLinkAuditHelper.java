/*
 * Records links between two dynamic items in the audit trail, writing one entry on each side of
 * the link. auditLink walks the created links and then the deleted links of a LinksInfo, routing
 * each through auditAdd or auditRemove. Both end in auditLinkEvent with the matching template key.
 * auditLinkEvent loads both linked items under the system component context, then describes each
 * item in an entry filed against the other item, naming that side with the link type's node name.
 * The list-returning message methods and auditUpdate throw.
 */
package com.lorlarix.footprints.business.container.audit;

import com.google.common.collect.Maps;
import com.lorlarix.footprints.core.audittrail.AuditHelper;
import com.lorlarix.footprints.core.dataaccess.dao.DynamicItemDao;
import com.lorlarix.footprints.core.definition.LinkTypeHelper;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DynamicItem;
import com.lorlarix.footprints.core.domain.DynamicItemLink;
import com.lorlarix.footprints.core.domain.audittrail.AuditEntryMessage;
import com.lorlarix.footprints.core.domain.audittrail.AuditMessage;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinkTypeDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinksInfo;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class DynamicItemLinkAuditHelper extends AuditHelper<DynamicItemLink> {

    private static final Log LOG = LogFactory.getLog();

    /** Parameters: Container external name </br> Item definition external name </br> Item number returned by {@link #getFieldValueByRole(ItemDefinitionVersion, DynamicItem, FieldRole)} </br> Link type node name */
    @TranslatableSpecification(namespace = TranslationNamespace.AUDIT_TRAIL, element = "LINK_ITEM_MESSAGE", usageType = StringUsageType.MESSAGE_TEXT)
    private static final String LINK_ITEM_MESSAGE = "Record linked to {0} / {1}: #{2} by link type: {3}";
    private static final String LINK_ITEM_MESSAGE_KEY = "LINK_ITEM_MESSAGE";

    /** Parameters: Container external name </br> Item definition external name </br> Item number returned by {@link #getFieldValueByRole(ItemDefinitionVersion, DynamicItem, FieldRole)} </br> Link type node name */
    @TranslatableSpecification(namespace = TranslationNamespace.AUDIT_TRAIL, element = "REMOVE_LINK_ITEM_MESSAGE", usageType = StringUsageType.MESSAGE_TEXT)
    private static final String REMOVE_LINK_ITEM_MESSAGE = "Record {0} / {1}: #{2} removed by link type: {3}";
    private static final String REMOVE_LINK_ITEM_MESSAGE_KEY = "REMOVE_LINK_ITEM_MESSAGE";

    /**
     * Map keys used by getDynamicItems to return the from-item and the to-item together.
     */
    private static final int LINK_FROM_INDEX = 0;
    private static final int LINK_TO_INDEX = 1;

    /**
     * Item-number text used when the item definition has no field with the requested role.
     */
    public static final String EMPTY_VALUE = "empty";

    /**
     * Items are read through the bean named internalDynamicItemDao, inside the system component
     * context set up in getDynamicItems.
     */
    @Autowired
    @Qualifier("internalDynamicItemDao")
    private DynamicItemDao _dynamicItemDao;

    @Autowired
    private LinkTypeHelper _linkTypeHelper;

    /**
     * Null or empty link collections are skipped, but links itself must be non-null. Created links
     * are audited before deleted ones, each without a dynamic item.
     */
    public void auditLink(LinksInfo links) {
        if (CollectionUtils.isNotEmpty(links.getCreatedLinks())) {
            for (DynamicItemLink link : links.getCreatedLinks()) {
                auditAdd(link);
            }
        }
        if (CollectionUtils.isNotEmpty(links.getDeletedLinks())) {
            for (DynamicItemLink link : links.getDeletedLinks()) {
                auditRemove(link);
            }
        }
    }

    @Override
    public void auditRemove(DynamicItemLink link, AggregateDynamicItem dynamicItem) {
        NopUtils.unused(dynamicItem);
        auditLinkEvent(link, REMOVE_LINK_ITEM_MESSAGE_KEY);
    }

    @Override
    public void auditAdd(DynamicItemLink link, AggregateDynamicItem dynamicItem) {
        NopUtils.unused(dynamicItem);
        auditLinkEvent(link, LINK_ITEM_MESSAGE_KEY);
    }

    /**
     * Shared by add and remove, which differ only in templateCode. If either linked item cannot be
     * loaded, nothing is recorded and the method returns without error.
     */
    private void auditLinkEvent(DynamicItemLink link, String templateCode) {
        Validate.notNull(link, "link cannot be null");

        if (LOG.isDebugEnabled()) {
            LOG.debug("auditLinkEvent: fromDefnId = {0}, fromId = {1}, toDefnId = {2}, toId = {3}, templateCode = {4}",
                link.getFromItemDefinitionId(), link.getFromDynamicItemId(),
                link.getToItemDefinitionId(), link.getToDynamicItemId(), templateCode);
        }

        ItemDefinitionVersion fromItemVersion = getItemDefinitionVersion(link.getFromItemDefinitionId());
        ItemDefinitionVersion toItemVersion = getItemDefinitionVersion(link.getToItemDefinitionId());

        // Both items are loaded in one system-context call; an item that is not found comes back
        // as a null map value.
        Map<Integer, DynamicItem> dynamicItemsFromCallBack = getDynamicItems(link, fromItemVersion, toItemVersion);

        DynamicItem fromLinkedItem = dynamicItemsFromCallBack.get(LINK_FROM_INDEX);
        DynamicItem toLinkedItem = dynamicItemsFromCallBack.get(LINK_TO_INDEX);

        if ((fromLinkedItem == null) || (toLinkedItem == null)) {
            return;
        }

        // Both loaded items are wrapped as AggregateDynamicItem before they are read for item
        // numbers and passed as the items the entries are filed against.
        fromLinkedItem = new AggregateDynamicItem(fromLinkedItem);
        toLinkedItem = new AggregateDynamicItem(toLinkedItem);

        Long linkTypeDefinitionVersionId = link.getLinkTypeId();
        // Read once and attached to both entries below.
        Long ruleDefinitionId = link.getAndClearRuleDefinitionId();

        LinkTypeDefinitionVersion linkTypeDefinitionVersion = _linkTypeHelper
            .getLinkTypeVersionByVersionId(linkTypeDefinitionVersionId);

        // Entry describing the from-item, filed against the to-item and named with the link type's
        // first node name. For a from-item numbered 17 in container A, definition B, with node
        // name N1, LINK_ITEM_MESSAGE is filled as "Record linked to A / B: #17 by link type: N1".
        getAuditTrailService().auditBusinessEvent(
            new AuditMessage(templateCode, fromItemVersion.getContainerDefinitionVersion().getExternalName(),
                fromItemVersion.getExternalName(),
                String.valueOf(getFieldValueByRole(fromItemVersion, fromLinkedItem, FieldRole.ITEM_NUMBER)),
                linkTypeDefinitionVersion.getNode1Name()), toLinkedItem, ruleDefinitionId);

        // Reverse entry: the to-item's details with the second node name, filed against the
        // from-item, so each side's trail shows the other side.
        getAuditTrailService().auditBusinessEvent(
            new AuditMessage(templateCode, toItemVersion.getContainerDefinitionVersion().getExternalName(),
                toItemVersion.getExternalName(),
                String.valueOf(getFieldValueByRole(toItemVersion, toLinkedItem, FieldRole.ITEM_NUMBER)),
                linkTypeDefinitionVersion.getNode2Name()), fromLinkedItem, ruleDefinitionId);
    }

    /**
     * Forms used by auditLink. The link audit path never reads the dynamic item, so null is
     * passed.
     */
    public void auditRemove(DynamicItemLink link) {
        auditRemove(link, null);
    }

    public void auditAdd(DynamicItemLink link) {
        auditAdd(link, null);
    }

    /**
     * Runs both lookups under SystemComponent.SYSTEM and returns them keyed by LINK_FROM_INDEX and
     * LINK_TO_INDEX. Both definition versions are cast to ItemDefinitionVersion, which holds for
     * the only caller, auditLinkEvent.
     */
    private Map<Integer, DynamicItem> getDynamicItems(DynamicItemLink link,
        DefinitionVersion fromDefinitionVersion, DefinitionVersion toDefinitionVersion) {
        final Long fromDynamicItemId = link.getFromDynamicItemId();
        final Long toDynamicItemId = link.getToDynamicItemId();

        return SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.SYSTEM, () -> {
            Map<Integer, DynamicItem> dynamicItems = Maps.newHashMap();
            DynamicItem from = _dynamicItemDao.getById((ItemDefinitionVersion)fromDefinitionVersion, fromDynamicItemId);
            dynamicItems.put(LINK_FROM_INDEX, from);

            DynamicItem to = _dynamicItemDao.getById((ItemDefinitionVersion)toDefinitionVersion, toDynamicItemId);
            dynamicItems.put(LINK_TO_INDEX, to);

            return dynamicItems;
        });
    }

    /**
     * Returns the value of the first field, in findFieldDefinitionVersions order, whose role
     * equals role, or EMPTY_VALUE when none matches. If the matched value is null, the caller's
     * String.valueOf renders it as "null".
     */
    private Object getFieldValueByRole(ItemDefinitionVersion itemVersion, DynamicItem item, FieldRole role) {
        for (FieldDefinitionVersion field : itemVersion.findFieldDefinitionVersions()) {
            if (role.equals(field.getFieldRole())) {
                return item.getDynamicFieldValue(field.getInternalName());
            }
        }
        return EMPTY_VALUE;
    }

    /**
     * Links are audited only through auditAdd and auditRemove; this method and the three
     * message-list methods below throw UnsupportedOperationException.
     */
    @Override
    public void auditUpdate(DynamicItemLink domainObject, AggregateDynamicItem dynamicItem) {
        NopUtils.unused(domainObject, dynamicItem);
        throw new UnsupportedOperationException();
    }

    @Override
    public List<? extends AuditEntryMessage> getRemoveAuditMessages(DynamicItemLink domainObject,
            AggregateDynamicItem dynamicItem) {
        NopUtils.unused(domainObject, dynamicItem);
        throw new UnsupportedOperationException();
    }

    @Override
    public List<? extends AuditEntryMessage> getAddAuditMessages(DynamicItemLink domainObject,
            AggregateDynamicItem dynamicItem) {
        NopUtils.unused(domainObject, dynamicItem);
        throw new UnsupportedOperationException();
    }

    @Override
    public List<? extends AuditEntryMessage> getUpdateAuditMessages(DynamicItemLink domainObject,
            AggregateDynamicItem dynamicItem) {
        NopUtils.unused(domainObject, dynamicItem);
        throw new UnsupportedOperationException();
    }
}
