/*
 * Records audit-trail business events on a newly created dynamic item, stating where it came from.
 * An item is either copied from another item of a given item definition version, or created from a
 * quick template. Each method validates its arguments and builds one AuditMessage from a
 * translation key and display values. It then hands the message to the injected AuditTrailService
 * together with the created item, which is the item the event is recorded against.
 */
package com.lorlarix.footprints.business.container.audit;

import com.lorlarix.footprints.core.audittrail.AuditTrailService;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.audittrail.AuditMessage;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.QuickTemplateDefinitionVersion;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.translation.Translatable;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.util.Objects;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DynamicItemsAuditHelper implements Translatable {

    private static final Log LOG = LogFactory.getLog();

    /**
     * Default text for a copy; {0} is the item definition's external name and {1} the source
     * item's number.
     */
    @TranslatableSpecification(namespace = TranslationNamespace.AUDIT_TRAIL, element = "CREATE_NEW_ITEM_MESSAGE",
            usageType = StringUsageType.MESSAGE_TEXT)
    private static final String CREATE_NEW_ITEM_MESSAGE = "Copied from {0} #{1}.";

    private static final String CREATE_NEW_ITEM_MESSAGE_KEY = "CREATE_NEW_ITEM_MESSAGE";

    /**
     * Default text for template creation; {0} is the template's external name.
     */
    @TranslatableSpecification(namespace = TranslationNamespace.AUDIT_TRAIL,
            element = "CREATE_NEW_FROM_TEMPLATE_MESSAGE",
            usageType = StringUsageType.MESSAGE_TEXT)
    private static final String CREATE_NEW_FROM_TEMPLATE_MESSAGE = "Created from {0}";

    private static final String CREATE_NEW_FROM_TEMPLATE_MESSAGE_KEY = "CREATE_NEW_FROM_TEMPLATE_MESSAGE";

    @Autowired private AuditTrailService _auditTrailService;

    public void auditCreateNewItem(final ItemDefinitionVersion itemVersion,
            final AggregateDynamicItem originalDynamicItem, final AggregateDynamicItem created) {
        // Any null argument fails here, before anything is logged or audited.
        Validate.notNull(itemVersion, "itemVersion cannot be null");
        Validate.notNull(originalDynamicItem, "originalDynamicItem cannot be null");
        Validate.notNull(created, "created cannot be null");

        if (LOG.isDebugEnabled()) {
            LOG.debug("auditCreateNewItem: itemVersionId = {0}, originalDynamicItemId = {1}, createdDynamicItemId = {2}",
                    itemVersion.getId(), originalDynamicItem.getId(), created.getId());
        }

        // The item-number field is found by its role rather than by a fixed name. The item
        // definition version must therefore define a field with the ITEM_NUMBER role, whose
        // internal name is then used to read the source value.
        final String itemNumberFieldName =
                itemVersion.findFieldByFieldRole(FieldRole.ITEM_NUMBER).getInternalName();

        // When the source item has no number value, the literal "New" is shown instead, giving
        // e.g. "Copied from Task #New.".
        final String sourceItemNumber =
                Objects.toString(originalDynamicItem.getDynamicFieldValue(itemNumberFieldName), "New");

        final AuditMessage message = new AuditMessage(
                CREATE_NEW_ITEM_MESSAGE_KEY,
                itemVersion.getExternalName(),
                sourceItemNumber
        );
        // The event is attached to the created copy, not to the original item.
        _auditTrailService.auditBusinessEvent(message, created);
    }

    public void auditCreateNewItemFromTemplate(final QuickTemplateDefinitionVersion template,
            final AggregateDynamicItem createdItem) {

        // Both arguments must be non-null; the template supplies the text and the created item is
        // the audit target.
        Validate.notNull(template, "template cannot be null");
        Validate.notNull(createdItem, "createdItem cannot be null");

        if (LOG.isDebugEnabled()) {
            LOG.debug(
                    "auditCreateNewItemFromTemplate: quickTemplateVersionId = {0}, createdItemDefinitionId = {1}, " +
                            "createdDynamicItemId = {2}",
                    template.getId(), createdItem.getDefinitionId(), createdItem.getId());
        }

        // Only the template's external name goes into the message; the created item's definition
        // id appears only in the debug log.
        final AuditMessage message = new AuditMessage(CREATE_NEW_FROM_TEMPLATE_MESSAGE_KEY, template.getExternalName());
        _auditTrailService.auditBusinessEvent(message, createdItem);
    }
}
