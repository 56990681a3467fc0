/*
 * Supplies audit messages for attachments added to or removed from a dynamic item. Each message is
 * returned as a one-element list carrying the attachment's name and its size as text, and is not
 * sent here.
 */
package com.lorlarix.footprints.business.container.audit;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.core.audittrail.AuditHelper;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.audittrail.AuditMessage;
import com.lorlarix.footprints.core.domain.business.AttachmentInfo;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.List;

import org.apache.commons.lang3.Validate;
import org.springframework.stereotype.Component;

@Component
public class DynamicItemAttachmentAuditHelper extends AuditHelper<AttachmentInfo> {

    private static final Log LOG = LogFactory.getLog();

    /** Parameters: Attachment name */
    @TranslatableSpecification(namespace = TranslationNamespace.AUDIT_TRAIL, element = "ATTACHMENT_REMOVED_MESSAGE", usageType = StringUsageType.MESSAGE_TEXT)
    private static final String ATTACHMENT_REMOVED_MESSAGE = "The attachment {0} was removed";
    /**
     * Keys match the elements of the translatable templates above and are passed as the first
     * AuditMessage argument.
     */
    private static final String ATTACHMENT_REMOVED_MESSAGE_KEY = "ATTACHMENT_REMOVED_MESSAGE";

    /** Parameters: Attachment name </br> Attachment size */
    @TranslatableSpecification(namespace = TranslationNamespace.AUDIT_TRAIL, element = "ATTACHMENT_ADDED_MESSAGE", usageType = StringUsageType.MESSAGE_TEXT)
    private static final String ATTACHMENT_ADDED_MESSAGE = "The attachment {0} was added";
    private static final String ATTACHMENT_ADDED_MESSAGE_KEY = "ATTACHMENT_ADDED_MESSAGE";

    /**
     * The attachment must be non-null. The dynamic item may be null and is read only for debug
     * logging, hence the null check before it is used. A size of 2048 is passed as the string
     * "2048".
     */
    @Override
    public List<AuditMessage> getRemoveAuditMessages(AttachmentInfo attachmentInfo,
        AggregateDynamicItem dynamicItem) {
        NopUtils.unused(dynamicItem);
        Validate.notNull(attachmentInfo, "attachmentInfo cannot be null");

        if ((dynamicItem != null) && LOG.isDebugEnabled()) {
            LOG.debug("auditAdd: dynamicItemId = {0}, definitionId = {1}", dynamicItem.getId(),
                dynamicItem.getDefinitionId());
        }
        return Lists.newArrayList(new AuditMessage(ATTACHMENT_REMOVED_MESSAGE_KEY, attachmentInfo.getName(),
            String.valueOf(attachmentInfo.getSize())));
    }

    /**
     * Same steps as the removal method, with the added-message key.
     */
    @Override
    public List<AuditMessage> getAddAuditMessages(AttachmentInfo attachmentInfo,
        AggregateDynamicItem dynamicItem) {
        NopUtils.unused(dynamicItem);
        Validate.notNull(attachmentInfo, "attachmentInfo cannot be null");

        if ((dynamicItem != null) && LOG.isDebugEnabled()) {
            LOG.debug("getAddAuditMessages: dynamicItemId = {0}, definitionId = {1}", dynamicItem.getId(),
                dynamicItem.getDefinitionId());
        }
        return Lists.newArrayList(new AuditMessage(ATTACHMENT_ADDED_MESSAGE_KEY, attachmentInfo.getName(),
            String.valueOf(attachmentInfo.getSize())));
    }

    /**
     * Attachments are audited only as adds and removes, so any call throws
     * UnsupportedOperationException.
     */
    @Override
    public List getUpdateAuditMessages(AttachmentInfo attachmentInfo, AggregateDynamicItem dynamicItem) {
        NopUtils.unused(attachmentInfo, dynamicItem);
        throw new UnsupportedOperationException();
    }
}
