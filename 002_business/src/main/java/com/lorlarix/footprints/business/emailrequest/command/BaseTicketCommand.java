package com.lorlarix.footprints.business.emailrequest.command;

import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleExecutionScope;
import com.lorlarix.footprints.core.domain.business.settings.ItemEmailIncomingConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.usermanagement.Role;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserType;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.systemsession.SessionAuditDetail;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;

import org.apache.commons.lang3.Validate;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Base class for Ticket creation commands.
 */
public abstract class BaseTicketCommand {

    /**
     * Abstract method executed within session context. To be implemented by subclasses.
     *
     * @param itemDefinitionVersion
     * @param dynamicItem
     * @param ruleExecutionScope
     * @return the {@link AggregateDynamicItem} object.
     */
    protected abstract AggregateDynamicItem executeInternal(ItemDefinitionVersion itemDefinitionVersion, AggregateDynamicItem dynamicItem, RuleExecutionScope ruleExecutionScope);

    /**
     * Execute the ticket creation command.
     *
     * @param itemDefinitionVersion
     * @param dynamicItem
     * @param incomingConfigurationInfo
     * @param userRole
     * @param sessionUser
     * @param isDefaultInternalUser
     * @return the {@link AggregateDynamicItem} object.
     */
    public AggregateDynamicItem execute(final ItemDefinitionVersion itemDefinitionVersion, final AggregateDynamicItem dynamicItem,
                                        ItemEmailIncomingConfigurationInfo incomingConfigurationInfo, final Role userRole, final ApplicationUser sessionUser,
                                        boolean isDefaultInternalUser) {
        // Validate.notNull throws NullPointerException here, before any work starts.
        // incomingConfigurationInfo is not checked, but the next line dereferences it.
        Validate.notNull(sessionUser);
        Validate.notNull(userRole);
        // The scope is computed once, in the caller's context, and captured by the callback for
        // executeInternal.
        final RuleExecutionScope ruleExecutionScope = getRuleExecutionScope(incomingConfigurationInfo, userRole);
        SessionContextExecutionCallback<AggregateDynamicItem> callback = new SessionContextExecutionCallback<AggregateDynamicItem>() {
            @Transactional(propagation = Propagation.REQUIRES_NEW)
            @Override
            public AggregateDynamicItem execute() {
                return executeInternal(itemDefinitionVersion, dynamicItem, ruleExecutionScope);
            }
        };

        // An audit detail tagged EMAIL_REQUEST is attached only for the default internal user. For
        // any other user, null is passed.
        SessionAuditDetail auditDetail = null;
        if (isDefaultInternalUser) {
            auditDetail = new SessionAuditDetail(SystemComponent.EMAIL_REQUEST);
        }
        // The callback runs impersonating the session user, identified by id, so the item is
        // created on that user's behalf.
        return SessionContextExecutionCallbackUtils.executeWithImpersonationContext(sessionUser.getId(), auditDetail, callback);
    }

    /**
     * Determines which rules apply based on the mandatory field settings and the user's role.
     *
     * @param incomingConfigurationInfo
     * @param userRole
     * @return the {@link RuleExecutionScope} to use.
     */
    protected RuleExecutionScope getRuleExecutionScope(ItemEmailIncomingConfigurationInfo incomingConfigurationInfo, Role userRole) {
        // "Required for all" takes precedence. "Agent only" applies just when the role type is
        // AGENT. Every other combination, such as agent-only with a non-agent role or neither flag
        // set, skips mandatory-field rules.
        if (incomingConfigurationInfo.areMandatoryFieldsRequiredForAll()) {
            return RuleExecutionScope.ALL_RULES;
        } else if (incomingConfigurationInfo.areMandatoryFieldsRequiredForAgentOnly() && userRole.getType() == UserType.AGENT) {
            return RuleExecutionScope.ALL_RULES;
        } else {
            return RuleExecutionScope.NO_MANDATORY_FIELDS;
        }
    }
}
