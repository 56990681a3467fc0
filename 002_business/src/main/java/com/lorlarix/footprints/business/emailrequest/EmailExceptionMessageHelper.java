/*
 * Turns a failed email vote into a user-facing message. It names the item, the workflow and the
 * workflow state involved, or it builds a login link for votes that need a password.
 * `buildVotingContentMessage` first finds the workflow definition version through the exception's
 * voting definition ids, or else through the dynamic item's definition. It then fills a translated
 * template with names read from that workflow. Both public methods look up only ACTIVE definition
 * versions through the container definition service.
 */
package com.lorlarix.footprints.business.emailrequest;

import com.lorlarix.footprints.business.changemgmt.DynamicItemVotingServiceException;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.url.UrlService;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.WorkflowDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.VotingMetadataDefinitionVersion;
import com.lorlarix.footprints.core.rule.operation.action.UrlRecordOperationType;
import com.lorlarix.footprints.infrastructure.utility.common.MessageFormatUtils;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EmailExceptionMessageHelper {

    /**
     * Source of the ACTIVE definition versions used by every lookup in this class.
     */
    @Autowired
    private ContainerDefinitionService _containerDefinitionService;

    /**
     * Builds the record view link placed in the password-required message.
     */
    @Autowired
    private UrlService _urlService;

    /**
     * The template receives its arguments in this order: {0} item external name, {1} workflow
     * external name, {2} state name, {3} the original message. If no workflow can be resolved, the
     * original message is returned unchanged rather than a partly filled template.
     */
    public String buildVotingContentMessage(DynamicItemVotingServiceException ex, String exceptionMessage) {
        String contentMessage = null;
        WorkflowDefinitionVersion workflowDefinitionVersion = null;
        // Voting definition ids take priority over the dynamic item. The dynamic item is used only
        // when the id set is null or empty.
        Set<Long> votingDefinitionIds = ex.getVotingDefinitionId();
        if (votingDefinitionIds != null && !votingDefinitionIds.isEmpty()) {
            workflowDefinitionVersion = findWorkflowDefinitionVersionByVotingDefinitionIds(votingDefinitionIds);
        } else if (ex.getDynamicItem() != null) {
            workflowDefinitionVersion = findWorkflowDefinitionVersionByDynamicDefinitionId(ex.getDynamicItem());
        }
        if (workflowDefinitionVersion == null) {
            return exceptionMessage;
        }
        ItemDefinitionVersion itemVersion = workflowDefinitionVersion.getParentItemDefinitionVersion();
        String workflowProcessName = workflowDefinitionVersion.getExternalName();
        String itemName = itemVersion.getExternalName();
        // This takes the item from the exception, not the one used for lookup. When the workflow
        // was found through voting ids and the exception has no item, the state becomes an empty
        // string.
        String stateName = findWorkflowStateName(ex.getDynamicItem(), workflowDefinitionVersion);
        String contentMessageTemplate = EmailIncomingConstants.getTranslation("VOTING_ERROR_MESSAGE_BODY");
        contentMessage = MessageFormatUtils.format(contentMessageTemplate, new Object[] { itemName, workflowProcessName, stateName, exceptionMessage });
        return contentMessage; 
    }

    /**
     * Only the first id the Set's iterator yields is looked up. With several ids, the Set's
     * iteration order decides which one is used. The result is null when that id has no ACTIVE
     * voting metadata version.
     */
    private WorkflowDefinitionVersion findWorkflowDefinitionVersionByVotingDefinitionIds(Set<Long> votingDefinitionIds) {
        VotingMetadataDefinitionVersion votingMetadata;
        votingMetadata = _containerDefinitionService.findDefinitionVersionByDefinitionIdAndStatus(votingDefinitionIds.iterator().next(), 
                        VotingMetadataDefinitionVersion.class, DefinitionVersionStatus.ACTIVE);
        if (votingMetadata != null) {
            return votingMetadata.getParentWorkflowDefinitionVersion();
        }
        return null;
    }    
    
    /**
     * Walks the fields of the item's ACTIVE definition version and returns the first workflow
     * attached to any field. The set iteration order decides the choice when several fields carry
     * workflows. The result is null when there is no active version or no field has a workflow.
     */
    private WorkflowDefinitionVersion findWorkflowDefinitionVersionByDynamicDefinitionId(AggregateDynamicItem dynamicItem) {
        ItemDefinitionVersion itemDefinitionVersion = _containerDefinitionService.findDefinitionVersionByDefinitionIdAndStatus(dynamicItem.getDefinitionId(), 
                        ItemDefinitionVersion.class, DefinitionVersionStatus.ACTIVE);
        if (itemDefinitionVersion != null) {
            Set<FieldDefinitionVersion> fieldDefinitionVersions = itemDefinitionVersion.findFieldDefinitionVersions();
            for (FieldDefinitionVersion fieldDefinitionVersion : fieldDefinitionVersions) {
                Set<WorkflowDefinitionVersion> workflows = fieldDefinitionVersion.findWorkflowDefinitionVersions();
                if (!workflows.isEmpty()) {
                    return workflows.iterator().next();
                }
            }            
        }
        return null;
    }

    /**
     * The state is the item's current value of the field that owns the workflow. That value is
     * cast to String, so the field is expected to hold text.
     */
    private String findWorkflowStateName(AggregateDynamicItem dynamicItem, WorkflowDefinitionVersion workflowDefinitionVersion) {
        if (dynamicItem != null) {
            return (String) dynamicItem.getDynamicFieldValue(workflowDefinitionVersion.getParentFieldDefinitionVersion().getInternalName());
        } else {
            return "";
        }
    }
    
    /**
     * Returns HTML of the form `<a href="recordUrl">login text</a> description`. The record URL
     * opens the item in VIEW mode. Expects an ACTIVE item definition that has fields with the
     * ITEM_NUMBER, STATUS and TITLE roles, because each result is dereferenced without a null
     * check.
     */
    public String buildVotePasswordRequiredMessage(AggregateDynamicItem dynamicItem) {
        String loginMessage = EmailIncomingConstants.getTranslation("Please log in to FootPrints to vote.");
        ItemDefinitionVersion itemDefinitionVersion = getActiveItemDefinitionVersion(dynamicItem.getDefinitionId());
        String url = _urlService.getRecordUrl(itemDefinitionVersion, dynamicItem.getId(), UrlRecordOperationType.VIEW);
        // The English sentence itself is the translation key. Its placeholders are filled below as
        // {0} item number, {1} title, {2} status.
        String descriptionMessageTemplate = EmailIncomingConstants.getTranslation("Voting by email for {0} {1} in status {2} is not permitted because an approver\u2019s password is required.");
        FieldDefinitionVersion itemNumberDefinitionVersion = itemDefinitionVersion.findFieldByFieldRole(FieldRole.ITEM_NUMBER);
        FieldDefinitionVersion itemStatusDefinitionVersion = itemDefinitionVersion.findFieldByFieldRole(FieldRole.STATUS);
        FieldDefinitionVersion itemTitleDefinitionVersion = itemDefinitionVersion.findFieldByFieldRole(FieldRole.TITLE);
        String itemNumber = dynamicItem.getTextValueByName(itemNumberDefinitionVersion.getInternalName());
        String itemTitle = dynamicItem.getTextValueByName(itemTitleDefinitionVersion.getInternalName());
        String itemStatus = dynamicItem.getTextValueByName(itemStatusDefinitionVersion.getInternalName()); 
        String passwordRequiredMessage = MessageFormatUtils.format(descriptionMessageTemplate, new Object[] { itemNumber, itemTitle, itemStatus });
        return String.format("<a href=\"%s\">%s</a> %s", url, loginMessage, passwordRequiredMessage);
    }
    
    /**
     * Returns null when the definition has no ACTIVE version.
     */
    private ItemDefinitionVersion getActiveItemDefinitionVersion(long definitionId) {
        return _containerDefinitionService.findDefinitionVersionByDefinitionIdAndStatus(definitionId, ItemDefinitionVersion.class,
                            DefinitionVersionStatus.ACTIVE);
    }
    
}
