/*
 * Base for rule actions that send email. Each subclass reports which recipient kind it handles and
 * resolves the addressees from the rule context and the action arguments into a
 * SendEmailAddressee. The shared helpers split address lists and read assignments on the item
 * being changed.
 */
package com.lorlarix.footprints.business.rule.operation.action;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.NotificationTemplateDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.rule.AggregateDynamicItemRuleContext;
import com.lorlarix.footprints.core.rule.operation.action.NotificationServiceWrapper;

import java.util.Collection;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public abstract class SendEmailOperation {

    /**
     * Result of resolving recipients: user ids, raw addresses, extra addresses per user, and
     * templates. Every collection starts empty, not null; setters replace the instance and getters
     * return it directly, so callers can add in place.
     */
    static class SendEmailAddressee{

        private Set<Long> _applicationUserIds = Sets.newHashSet();
        private Set<String> _rawEmailAddresses = Sets.newHashSet();
        private Multimap<ApplicationUser, String> _additionalEmails = HashMultimap.create();

        private Set<NotificationTemplateDefinitionVersion> _notificationTemplates = Sets.newHashSet();


        public Set<Long> getApplicationUserIds() {
            return _applicationUserIds;
        }


        public void setApplicationUserIds(Set<Long> applicationUserIds) {
            _applicationUserIds = applicationUserIds;
        }


        public Set<String> getRawEmailAddresses() {
            return _rawEmailAddresses;
        }


        public void setRawEmailAddresses(Set<String> rawEmailAddresses) {
            _rawEmailAddresses = rawEmailAddresses;
        }


        public Multimap<ApplicationUser, String> getAdditionalEmails() {
            return _additionalEmails;
        }


        public void setAdditionalEmails(Multimap<ApplicationUser, String> additionalEmails) {
            _additionalEmails = additionalEmails;
        }


        public Set<NotificationTemplateDefinitionVersion> getNotificationTemplates() {
            return _notificationTemplates;
        }


        public void setNotificationTemplates(Set<NotificationTemplateDefinitionVersion> notificationTemplates) {
            _notificationTemplates = notificationTemplates;
        }
    }

    /**
     * One signature serves every recipient kind, so implementations may ignore arguments that
     * don't apply to them.
     */
    abstract SendEmailAddressee findEmailAddressesAndApplicationUsers(AggregateDynamicItemRuleContext versionedDynamicItemRuleContext, String emailAddresses, String fieldName,
            String linkType, String assignmentFieldGuid, String ruleDefinitionGuidArgument);

    abstract NotificationServiceWrapper.SendEmailActionRecipient getSendEmailActionRecipient();

    protected Set<String> parseEmailAddresses(String emailsCsv) {
        Set<String> emails = Sets.newHashSet();
        if (StringUtils.isNotBlank(emailsCsv)) {
            for (String email : emailsCsv.split("[,; ]+")) {
                if (StringUtils.isNotBlank(email.trim())) {
                    emails.add(email.trim());
                }
            }
        }

        return emails;
    }

    /**
     * Assignments are read from the context's new item and looked up by the field's definition id,
     * not by the field version id.
     */
    protected Collection<Assignment> getCurrentAssignmentsByField(AggregateDynamicItemRuleContext versionedDynamicItemRuleContext,
            FieldDefinitionVersion fieldDefinitionVersion)
    {
        return versionedDynamicItemRuleContext.getNewDynamicItem().getAssignmentsByField(fieldDefinitionVersion
                .getDefinition().getId());
    }

}
