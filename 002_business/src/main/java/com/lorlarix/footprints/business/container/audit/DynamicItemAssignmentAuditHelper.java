/*
 * Turns changes in who is assigned to a dynamic item into audit-trail entries, one per assignment.
 * auditAdd and auditRemove look up the item's definition version once, build one message per
 * assignee through getAddAuditMessage or getRemoveAuditMessage, and send the whole batch to the
 * audit trail service. getAddAuditMessages and getRemoveAuditMessages return the single message
 * instead of sending it. Each message names the field by its external name and describes the
 * assignee as team and optional user text, produced through the injected
 * AssignmentFieldTransformer.
 */
package com.lorlarix.footprints.business.container.audit;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lorlarix.footprints.core.audittrail.AuditHelper;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.audittrail.AuditMessage;
import com.lorlarix.footprints.core.domain.audittrail.RawAuditMessage;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.search.AssignmentFieldTransformer;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DynamicItemAssignmentAuditHelper extends AuditHelper<Assignment> {

    /**
     * Prefix for the fallback field label used when the definition version has no field for the
     * assignment's field id; with field id 42 the label becomes "Field 42".
     */
    private static final String AUDIT_PARAMETER_VALUE_WHEN_FIELD_IS_NULL = "Field ";

    private static final Log LOG = LogFactory.getLog();

    /** Parameters: Field name, Users */
    @TranslatableSpecification(namespace = TranslationNamespace.AUDIT_TRAIL, element = "ASSIGN_USER_MESSAGE_KEY", usageType = StringUsageType.MESSAGE_TEXT)
    private static final String ASSIGN_USER_MESSAGE = "Assignment change: {1} set as {0}";
    /**
     * Key passed as the first AuditMessage argument; it matches the element of the translatable
     * template above, so the two must change together.
     */
    private static final String ASSIGN_USER_MESSAGE_KEY = "ASSIGN_USER_MESSAGE_KEY";

    /** Parameters: Field name, Users */
    @TranslatableSpecification(namespace = TranslationNamespace.AUDIT_TRAIL, element = "REMOVE_USER_MESSAGE_KEY", usageType = StringUsageType.MESSAGE_TEXT)
    private static final String REMOVE_USER_MESSAGE = "Assignment change: {1} removed as {0}";
    private static final String REMOVE_USER_MESSAGE_KEY = "REMOVE_USER_MESSAGE_KEY";

    @Autowired
    private AssignmentFieldTransformer _assignmentFieldTransformer;

    /**
     * Sends one removal entry per assignee, all in a single auditBusinessEvents call, with the
     * rule definition id returned by getAndClearRuleDefinitionIdRemovedAssignees. An empty list
     * still reaches the audit trail service, with no messages. A null argument makes Validate
     * throw NullPointerException.
     */
    public void auditRemove(List<Assignment> assignees, AggregateDynamicItem dynamicItem) {
        Validate.notNull(dynamicItem, "dynamicItem cannot be null");
        Validate.notNull(assignees, "assignees cannot be null");

        if (LOG.isDebugEnabled()) {
            LOG.debug("auditRemove: dynamicItemId = {0}, definitionId = {1}", dynamicItem.getId(),
                dynamicItem.getDefinitionId());
        }
        // Looked up once and shared by every assignee's message, since all assignees belong to the
        // same item.
        ItemDefinitionVersion item = getItemDefinitionVersion(dynamicItem.getDefinitionId());
        List<AuditMessage> messages = Lists.newArrayList();

        for (Assignment assignee : assignees) {
            messages.add(getRemoveAuditMessage(assignee, item));
        }
        getAuditTrailService().auditBusinessEvents(messages, dynamicItem,
            dynamicItem.getAndClearRuleDefinitionIdRemovedAssignees());
    }

    /**
     * The field label starts as the "Field <id>" fallback and is replaced by the field's external
     * name when the definition version knows the field. Otherwise an error is logged, and the
     * message is still built with a null field definition version.
     */
    private AuditMessage getRemoveAuditMessage(Assignment assignee, ItemDefinitionVersion item) {
        AuditMessage auditMessage;
        String firstMessageParameter = AUDIT_PARAMETER_VALUE_WHEN_FIELD_IS_NULL + assignee.getFieldId();
        FieldDefinitionVersion fieldDefinitionVersion = item.getFieldByDefinitionId(assignee.getFieldId());

        if (fieldDefinitionVersion != null) {
            firstMessageParameter = fieldDefinitionVersion.getExternalName();
        } else {
            LOG.error("Remove" + " audit message could not be properly formed because"
                + " Field reference is null for assignee field ID=" + assignee.getFieldId()
                + " - Item Definition Version ID=" + item.getId() + " Item External Name: " + item.getExternalName());
        }

        auditMessage = new AuditMessage(REMOVE_USER_MESSAGE_KEY, fieldDefinitionVersion, firstMessageParameter,
            buildAssignedUsersMessage(Lists.newArrayList(assignee)));
        return auditMessage;
    }

    /**
     * Assignments are audited only as adds and removes, so any call here throws
     * UnsupportedOperationException.
     */
    @Override
    public void auditUpdate(Assignment assignee, AggregateDynamicItem dynamicItem) {
        NopUtils.unused(assignee, dynamicItem);
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the message without sending it and does no argument validation, so a null
     * dynamicItem fails with NullPointerException.
     */
    @Override
    public List<AuditMessage> getRemoveAuditMessages(Assignment assignee, AggregateDynamicItem dynamicItem) {
        ItemDefinitionVersion item = getItemDefinitionVersion(dynamicItem.getDefinitionId());
        return Lists.newArrayList(getRemoveAuditMessage(assignee, item));
    }

    @Override
    public List<AuditMessage> getAddAuditMessages(Assignment assignee, AggregateDynamicItem dynamicItem) {
        ItemDefinitionVersion item = getItemDefinitionVersion(dynamicItem.getDefinitionId());
        return Lists.newArrayList(getAddAuditMessage(assignee, item));
    }

    @Override
    public List<RawAuditMessage> getUpdateAuditMessages(Assignment assignee, AggregateDynamicItem dynamicItem) {
        NopUtils.unused(assignee, dynamicItem);
        throw new UnsupportedOperationException();
    }

    /**
     * Same steps as getRemoveAuditMessage, including the fallback label and error logging, but
     * using the assign template key.
     */
    private AuditMessage getAddAuditMessage(Assignment assignee, ItemDefinitionVersion item) {
        AuditMessage auditMessage;
        String firstMessageParameter = AUDIT_PARAMETER_VALUE_WHEN_FIELD_IS_NULL + assignee.getFieldId();

        FieldDefinitionVersion fieldDefinitionVersion = item.getFieldByDefinitionId(assignee.getFieldId());
        if (fieldDefinitionVersion != null) {
            firstMessageParameter = fieldDefinitionVersion.getExternalName();
        } else {
            LOG.error(
                "Add audit message could not be properly formed because Field reference is null for assignee field ID="
                    + assignee.getFieldId() + " - Item Definition Version ID=" + item.getId() + " Item External Name: "
                    + item.getExternalName());
        }
        auditMessage = new AuditMessage(ASSIGN_USER_MESSAGE_KEY, fieldDefinitionVersion, firstMessageParameter,
            buildAssignedUsersMessage(Lists.newArrayList(assignee)));
        return auditMessage;
    }

    /**
     * Same validation and batching as auditRemove, but the rule definition id comes from
     * getAndClearRuleDefinitionIdAddedAssignees.
     */
    public void auditAdd(List<Assignment> assignees, AggregateDynamicItem dynamicItem) {
        Validate.notNull(dynamicItem, "dynamicItem cannot be null");
        Validate.notNull(assignees, "assignees cannot be null");

        if (LOG.isDebugEnabled()) {
            LOG.debug("auditAdd: dynamicItemId = {0}, definitionId = {1}", dynamicItem.getId(),
                dynamicItem.getDefinitionId());
        }
        ItemDefinitionVersion item = getItemDefinitionVersion(dynamicItem.getDefinitionId());
        List<AuditMessage> messages = Lists.newArrayList();
        for (Assignment assignee : assignees) {
            messages.add(getAddAuditMessage(assignee, item));
        }
        getAuditTrailService().auditBusinessEvents(messages, dynamicItem,
            dynamicItem.getAndClearRuleDefinitionIdAddedAssignees());
    }

    /**
     * Each assignment becomes a map, and the list goes through the transformer. Each resulting map
     * is written as teamId, then "/userId" when a user is present, then ";". Maps {teamId=A,
     * userId=B} and {teamId=C, userId=null} give "A/B;C;".
     */
    private String buildAssignedUsersMessage(List<Assignment> assignments) {
        StringBuilder builder = new StringBuilder();

        List<Map<String, Object>> rawAssignments = Lists.newArrayList();

        for (Assignment assignment : assignments) {
            rawAssignments.add(transformAssignment(assignment));
        }

        // The cast assumes the transformer returns a list of string maps; the loop reads only
        // their teamId and userId entries.
        List<Map<String, String>> processedAssignments = (List<Map<String, String>>) _assignmentFieldTransformer
            .transformToNewValue((Serializable) rawAssignments);
        for (Map<String, String> assignmentMap : processedAssignments) {
            builder.append(assignmentMap.get("teamId"));
            if (assignmentMap.get("userId") != null) {
                builder.append('/');
                builder.append(assignmentMap.get("userId"));
            }
            builder.append(';');
        }
        return builder.toString();
    }

    /**
     * The keys must match those read in buildAssignedUsersMessage. A null application user id is
     * stored as a null value, which HashMap allows.
     */
    private Map<String, Object> transformAssignment(Assignment assignment) {
        Map<String, Object> result = Maps.newHashMap();
        result.put("teamId", assignment.getTeamId());
        result.put("userId", assignment.getApplicationUserId());
        return result;
    }
}
