/*
 * Checks the arguments of a send-email rule action and collects error templates with their values
 * in a multimap. The recipient type is parsed first, and an unknown type ends validation at once
 * because the set of relevant arguments depends on it. The argument list is then reduced to the
 * indexes that the matching send-email operation uses, and each remaining value is checked for
 * existence, enum membership, boolean form or link validity. A link type is required only when
 * recipients come from a linked item, and GUID-style link types are resolved through the active
 * definition version instead of the inherited check.
 */
package com.lorlarix.footprints.business.rule.operation.action.validator;

import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.lorlarix.footprints.business.container.RelationshipInfo;
import com.lorlarix.footprints.business.rule.operation.action.SendEmail;
import com.lorlarix.footprints.business.rule.operation.action.SendEmailToAssigneesOperation;
import com.lorlarix.footprints.business.rule.operation.action.SendEmailToEmailsInLinkedItemOperation;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.LinkTypeDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleActionDefinitionVersion;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.rule.operation.action.NotificationServiceWrapper;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component
public class SendEmailActionValidator extends ActionValidator {

    static final int RULE_ACTION_ARGUMENTS_NUMBER = 12;

    /**
     * The message is registered as a translatable label in the publishing namespace, and its
     * element text matches the constant, where {0} is filled with the action.
     */
    @TranslatableSpecification(namespace = TranslationNamespace.PUBLISHING,
    		element = "An Action [{0}] does not have Link Type configuration.",
    		usageType = StringUsageType.LABEL)
    public static final String RULE_EMPTY_LINK_TYPE = "An Action [{0}] does not have Link Type configuration.";
    
    @Override
    protected Multimap<String, String> validateInternal(List<String> convertedActionArguments,
            RuleActionDefinitionVersion action) {
        Multimap<String, String> errors = LinkedListMultimap.create();
        String recipientTypeString = convertedActionArguments.get(SendEmail.ARGUMENT_INDEX_EMAIL_RECIPIENT_TYPE);
        NotificationServiceWrapper.SendEmailActionRecipient recipientType =
                getValidEnumElement(NotificationServiceWrapper.SendEmailActionRecipient.class, recipientTypeString);
        if (recipientType == null) {
            // The raw recipient text is stored as the value for placeholder [1].
            errors.put("An Action [{0}] uses Recipient Type [{1}], which does not exist.", recipientTypeString);
            // The later argument indexes mean different things per recipient type, so nothing else
            // can be checked without a known type.
            return errors;
        }
        // The result maps argument index to argument value for only the indexes the recipient
        // type's operation reads.
        Map<Integer, String> usedActionArguments = removeUnusedRuleActionArguments(recipientType,
                                                                                   convertedActionArguments);
        // empty map means the recipient type uses no further arguments
        if (usedActionArguments.isEmpty()) {
            // Recipient types other than ASSIGNEES and LINKED get an empty map, so they pass with
            // no further checks.
            return errors;
        }

        // Map lookups return null for an index that the recipient type does not use, and that null
        // is what the helpers receive.
        String emailTemplateDefinitionGuid =
                usedActionArguments.get(SendEmail.ARGUMENT_INDEX_EMAIL_TEMPLATE);
        isDefinitionVersionExists(emailTemplateDefinitionGuid,
                                  "An Action [{0}] uses Email Template with GUID [{1}], which does not exist.",
                                  errors);

        String emailImportanceString = usedActionArguments.get(SendEmail.ARGUMENT_INDEX_EMAIL_IMPORTANCE);
        // A null from getValidEnumElement marks text that names no EmailImportance constant, as
        // with the recipient type above.
        if (getValidEnumElement(NotificationServiceWrapper.EmailImportance.class, emailImportanceString) == null) {
            errors.put("An Action [{0}] uses Email Importance [{1}], which does not exist.", emailImportanceString);
        }

        //excludeAddresses
        String excludeAddresses = usedActionArguments.get(SendEmail.ARGUMENT_INDEX_EXCLUDE_ADDRESSES);
        validateBoolean(excludeAddresses,
                        "An Action [{0}] uses Exclude Addresses [{1}], which does not exist.",
                        errors);

        //fieldWithEmail
        String fieldWithEmail = usedActionArguments.get(SendEmail.ARGUMENT_INDEX_FIELDNAME);
        // The email field is optional, so a blank name skips the field check.
        if (StringUtils.isNotBlank(fieldWithEmail)) {
            validateField(action, fieldWithEmail, errors);
        }

        //primary email
        String primaryEmail = usedActionArguments.get(SendEmail.ARGUMENT_INDEX_PRIMARY_EMAIL);
        validateBoolean(primaryEmail,
                        "An Action [{0}] uses Primary Email [{1}], which does not exist.",
                        errors);
        
      //secondary email
        String secondaryEmail = usedActionArguments.get(SendEmail.ARGUMENT_INDEX_SECONDARY_EMAIL);
        validateBoolean(secondaryEmail,
                        "An Action [{0}] uses Secondary Email [{1}], which does not exist.",
                        errors);
        
        //tertiary email
        String tertiaryEmail = usedActionArguments.get(SendEmail.ARGUMENT_INDEX_TERTIARY_EMAIL);
        validateBoolean(tertiaryEmail,
                        "An Action [{0}] uses Tertiary Email [{1}], which does not exist.",
                        errors);
        
        //userDesignatedEmails
        String userDesignatedEmails = usedActionArguments.get(SendEmail.ARGUMENT_INDEX_USER_DESIGNATED_EMAILS);
        validateBoolean(userDesignatedEmails,
                        "An Action [{0}] uses User Designed Emails [{1}], which does not exist.",
                        errors);

        String linkType = usedActionArguments.get(SendEmail.ARGUMENT_INDEX_LINK_TYPE);
        // The boolean flag selects the overload below, and it is true only for LINKED, the one
        // type where a missing link type is an error.
        validateLink(linkType,
                     action.getContainerDefinitionVersion(),
                     errors,
                     recipientType == NotificationServiceWrapper.SendEmailActionRecipient.LINKED);

        String assignmentFieldGuid = usedActionArguments.get(SendEmail.ARGUMENT_INDEX_ASSIGNMENT_FIELD_GUID);
        isDefinitionVersionExists(assignmentFieldGuid,
                                  "An Action [{0}] uses Assignee Field with GUID [{1}], which does not exist.",
                                  errors);

        return errors;
    }

    @Override
    protected boolean hasActionValidator(RuleActionDefinitionVersion action) {
        String ruleOperation = action.getRuleOperation();
        return "sendEmail".equals(ruleOperation);
    }

    // Overloads validateLink to allow a blank link type when the link type is not required
    protected void validateLink(String linkType, ContainerDefinitionVersion container,
            Multimap<String, String> errors, boolean required) {
        // With a blank link type that is required, the error gets an empty value because there is
        // no link name to report.
        if (StringUtils.isBlank(linkType)) {
            if (required) {
                errors.put(RULE_EMPTY_LINK_TYPE, "");
            }
        } else {
            // A value in UUID form is treated as a link definition GUID and resolved to its ACTIVE
            // version.
            if (isGuid(linkType)) {
                LinkTypeDefinitionVersion link = 
                        findDefinitionVersionByDefinitionGuidAndStatus(linkType, 
                        		DefinitionVersionStatus.ACTIVE);
                // The link counts as valid for this container only if at least one relationship
                // exists between the container id and the link id.
                List<RelationshipInfo> relationshipInfos =
                    getRelationshipInfos(container.getId(), link.getId());
                if (CollectionUtils.isEmpty(relationshipInfos)) {
                    // The link's external name is reported, not the GUID.
                    errors.put("An Action [{0}] uses Link Type [{1}], which does not exist.", link.getExternalName());
                }
            } else {
                // Text that is not a GUID goes to the inherited three-argument check.
                this.validateLink(linkType, container, errors);
            }
        }
    }

    private Map<Integer, String> removeUnusedRuleActionArguments(
            NotificationServiceWrapper.SendEmailActionRecipient recipientType,
            List<String> allConvertedActionArguments) {
        // Each supported recipient type supplies the list of argument indexes its operation reads.
        switch (recipientType) {
            case ASSIGNEES:
                return onlyUsedRuleActionArguments(allConvertedActionArguments,
                        SendEmailToAssigneesOperation.getUsedRuleActionArguments());
            case LINKED:
                return onlyUsedRuleActionArguments(allConvertedActionArguments,
                        SendEmailToEmailsInLinkedItemOperation.getUsedRuleActionArguments());
            default:
                return Collections.emptyMap();
        }
    }

    private Map<Integer, String> onlyUsedRuleActionArguments(
            List<String> allConvertedActionArguments, List<Integer> usedArguments) {
        // A HashMap is enough because callers read by index and never iterate.
        Map<Integer, String> onlyUsedArguments = Maps.newHashMap();
        for (Integer usedArgument : usedArguments) {
            // Each used index must fall within the converted argument list.
            onlyUsedArguments.put(usedArgument, allConvertedActionArguments.get(usedArgument));
        }
        return onlyUsedArguments;
    }

    private boolean isGuid(String value){
        try{
            // UUID.fromString accepts text such as "123e4567-e89b-12d3-a456-426614174000" and
            // rejects text like "abc", and any throwable during parsing counts as not a GUID.
            UUID.fromString(value);
            return true;
        } catch (Throwable th){
            return false;
        }
    }
}
