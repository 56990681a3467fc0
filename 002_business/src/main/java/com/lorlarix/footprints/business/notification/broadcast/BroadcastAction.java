/*
 * Rule action with code "globalTicketAlert" that turns a rule firing on an item into a stored
 * TicketAlert holding a BroadcastMessage. The rule engine passes argument values in an array
 * ordered like RULE_OPERATION_ARGUMENTS: role, message type, template GUID, message text and a
 * delayed-actions holder. run checks the role and message type. It stops without storing anything
 * when the item's new status is one of the definition's closed lifecycle values. For a TEMPLATE
 * message it looks up the template's definition id by GUID in the item's and the container's
 * templates. It then builds the alert and hands it to BroadcastService.
 */
package com.lorlarix.footprints.business.notification.broadcast;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.NotificationTemplateDefinitionVersion;
import com.lorlarix.footprints.core.domain.core.BroadcastMessage;
import com.lorlarix.footprints.core.domain.core.BroadcastMessageType;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.domain.core.TicketAlert;
import com.lorlarix.footprints.core.rule.AggregateDynamicItemRuleContext;
import com.lorlarix.footprints.core.rule.ItemDefinitionRuleTransformerHelper;
import com.lorlarix.footprints.core.rule.operation.RuleActionGroup;
import com.lorlarix.footprints.core.rule.operation.RuleOperationArgument;
import com.lorlarix.footprints.core.rule.operation.RuleOperationOrder;
import com.lorlarix.footprints.core.rule.operation.action.BaseRuleAction;
import com.lorlarix.footprints.core.rule.operation.action.RoleType;
import com.lorlarix.footprints.core.rule.operation.argument.CustomViewArgument;
import com.lorlarix.footprints.core.rule.operation.argument.DelayedActionsHolderArgument;
import com.lorlarix.footprints.core.rule.operation.argument.EnumArgument;
import com.lorlarix.footprints.core.rule.operation.argument.StringArgument;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class BroadcastAction extends BaseRuleAction {
	
	/**
	 * Also serves as the element key for translating the action's display name below.
	 */
	public static final String RULE_OPERATION_CODE = "globalTicketAlert";

    @TranslatableSpecification(element = RULE_OPERATION_CODE, usageType = StringUsageType.LABEL,
    		namespace = TranslationNamespace.RULES)
    private static final String RULE_OPERATION_NAME = "Broadcast message";
	
    /**
     * The INDEX_ constants must match the positions in RULE_OPERATION_ARGUMENTS, since run reads
     * argumentsValues by these indexes. The fifth argument has no index and run does not read it.
     */
    private static final int INDEX_ROLE = 0;

    private static final int INDEX_MESSAGE_TYPE = 1;
    
    private static final int INDEX_TEMPLATE = 2;
    
    private static final int INDEX_MESSAGE = 3;

    @TranslatableSpecification(element = "RULE_OPERATION_ARGUMENT_TEMPLATE", usageType = StringUsageType.LABEL,
    		namespace = TranslationNamespace.RULES)
    private static final String RULE_OPERATION_ARGUMENT_TEMPLATE_KEY = "RULE_OPERATION_ARGUMENT_TEMPLATE";
    
    @TranslatableSpecification(element = "RULE_OPERATION_ARGUMENT_ROLE", usageType = StringUsageType.LABEL,
    		namespace = TranslationNamespace.RULES)
    private static final String RULE_OPERATION_ARGUMENT_ROLE_KEY = "RULE_OPERATION_ARGUMENT_ROLE";
    
    @TranslatableSpecification(element = "RULE_OPERATION_ARGUMENT_MESSAGE_TYPE", usageType = StringUsageType.LABEL,
    		namespace = TranslationNamespace.RULES)
    private static final String RULE_OPERATION_ARGUMENT_MESSAGE_TYPE_KEY = "RULE_OPERATION_ARGUMENT_MESSAGE_TYPE";

    @TranslatableSpecification(element = "RULE_OPERATION_ARGUMENT_MESSAGE_3", usageType = StringUsageType.LABEL,
    		namespace = TranslationNamespace.RULES)
    private static final String RULE_OPERATION_ARGUMENT_MESSAGE_KEY = "RULE_OPERATION_ARGUMENT_MESSAGE_3";

    /**
     * Shared static array; getAllArguments hands out copies of it.
     */
    private static final RuleOperationArgument[] RULE_OPERATION_ARGUMENTS = {
            new EnumArgument(RULE_OPERATION_ARGUMENT_ROLE_KEY, RoleType.class),
            new EnumArgument(RULE_OPERATION_ARGUMENT_MESSAGE_TYPE_KEY, BroadcastMessageType.class),
            new CustomViewArgument(RULE_OPERATION_ARGUMENT_TEMPLATE_KEY, "FP.view.rulebuilder.EmailTemplateSelector", 
					true, true),
            new StringArgument(RULE_OPERATION_ARGUMENT_MESSAGE_KEY),
            new DelayedActionsHolderArgument()
    };
    
    @Autowired
    private BroadcastService _broadcastService;

	@Autowired
	private ItemDefinitionRuleTransformerHelper _itemDefinitionRuleTransformerHelper;
    
    /**
     * Registers under RULE_OPERATION_CODE and sets the order slot GLOBAL_TICKET_WARNING for this
     * action among other rule operations.
     */
    public BroadcastAction() {
        super(RULE_OPERATION_CODE, RULE_OPERATION_NAME);
        setOrder(RuleOperationOrder.GLOBAL_TICKET_WARNING);
    }
    
    public void run(AggregateDynamicItemRuleContext versionedDynamicItemRuleContext, Object[] argumentsValues) {
        // Only the array, message type and role are checked. A wrong type at either index fails
        // Validate.isTrue before any cast, while the template and message values are cast without
        // checks.
        Validate.notNull(argumentsValues);

        Validate.notNull(argumentsValues[INDEX_MESSAGE_TYPE]);
        Validate.isTrue(BroadcastMessageType.class.isInstance(argumentsValues[INDEX_MESSAGE_TYPE]));

        Validate.notNull(argumentsValues[INDEX_ROLE]);
        Validate.isTrue(RoleType.class.isInstance(argumentsValues[INDEX_ROLE]));

        // The alert uses the item in its new state, after the change that fired the rule.
        AggregateDynamicItem item = versionedDynamicItemRuleContext.getNewDynamicItem();
        ItemDefinitionVersion definitionVersion = versionedDynamicItemRuleContext.getItemDefinitionVersion();


        // When this returns false, run ends without creating or storing an alert.
        if (isAllowedByLifecycleStatus(versionedDynamicItemRuleContext, definitionVersion)) {
        	String message = (String)argumentsValues[INDEX_MESSAGE];
        	BroadcastMessageType messageType = (BroadcastMessageType)argumentsValues[INDEX_MESSAGE_TYPE];
        	// Stays null for every message type except TEMPLATE, so only template broadcasts carry
        	// a template id.
        	Long templateId = null;
        	if(messageType == BroadcastMessageType.TEMPLATE){
        		String emailTemplateGuid = (String)argumentsValues[INDEX_TEMPLATE];
        		templateId = getTemplateDefinitionId(emailTemplateGuid, versionedDynamicItemRuleContext.getItemDefinitionVersion());
        	}
        	BroadcastMessage broadcastMessage = new BroadcastMessage(templateId, message, messageType);
        	// The workspace id comes from the definition behind the parent of the item's
        	// definition version.
        	Long workspaceId = definitionVersion.getParentDefinitionVersion().getDefinition().getId();
            TicketAlert ticketAlert = new TicketAlert.Builder()
            		.ticketId(item.getId())
            		.definitionId(item.getDefinitionId())
            		.role((RoleType)argumentsValues[INDEX_ROLE])
            		.broadcastMessage(broadcastMessage)
            		.workspaceId(workspaceId)
            		.definitionVersionId(definitionVersion.getId())
                    .build();
            // Links the message back to its alert after build, because the alert only exists once
            // the builder has built it; both are then passed in one addTicketAlert call.
            broadcastMessage.setTicketAlert(ticketAlert);
            _broadcastService.addTicketAlert(ticketAlert);
        }
    }

    /**
     * Returns false when the definition has no status field. Otherwise it turns the new item's
     * status value into a string, so a missing value becomes "null", and allows the action only if
     * that string is not among the closed-stage names. Example: a status "Closed" listed under the
     * closed flag gives false.
     */
    boolean isAllowedByLifecycleStatus(AggregateDynamicItemRuleContext versionedDynamicItemRuleContext, ItemDefinitionVersion definitionVersion) {
        String statusFieldName = _itemDefinitionRuleTransformerHelper.getStatusFieldName(definitionVersion);
        if (statusFieldName == null) {
            return false;
        } else {
            String statusValue = String.valueOf(versionedDynamicItemRuleContext.getNewMapAccessibleAggregateDynamicItem().get(statusFieldName));
            return !definitionVersion.findItemFieldNamesByLifecycleStage("itemStatusLifecycleClosedFlag").contains(statusValue);
        }
    }
    
	/**
	 * This action starts switched off in both the GENERAL and APPROVAL groups.
	 */
	public Map<RuleActionGroup, Boolean> getGroupDefaultValueMap() {
    	Map<RuleActionGroup, Boolean> result = new HashMap<RuleActionGroup, Boolean>();
    	result.put(RuleActionGroup.GENERAL, false);
    	result.put(RuleActionGroup.APPROVAL, false);
    	return result;
	}

	public boolean isVisibleOnUi() {
		return true;
	}

	@Override
	public RuleOperationArgument[] getAllArguments() {
		// A shallow copy, so callers can reorder or replace entries without touching the shared
		// array, though the argument objects themselves are shared.
		return Arrays.copyOf(RULE_OPERATION_ARGUMENTS, RULE_OPERATION_ARGUMENTS.length);
	}
    
    
    /**
     * Searches the item definition's templates first, then the container's, and returns the
     * definition id of the first whose GUID equals the given one. Null entries are skipped. If
     * nothing matches, including when the GUID is null, Iterables.find throws
     * NoSuchElementException and run fails.
     */
    Long getTemplateDefinitionId(String emailTemplateGuid, ItemDefinitionVersion itemDefinitionVersion){
    	Iterable<NotificationTemplateDefinitionVersion> combinedNotificationTemplates = Iterables.concat(itemDefinitionVersion.findNotificationTemplateDefinitionVersions(), itemDefinitionVersion.getContainerDefinitionVersion().getNotificationTemplateDefinitionVersions());
    	return Iterables.find(combinedNotificationTemplates, new Predicate<DefinitionVersion>() {
					@Override
					public boolean apply(DefinitionVersion version) {
						if(version != null){
							return version.getDefinitionGuid().equals(emailTemplateGuid);
						}
						return false;
					}
				}).getDefinition().getId();
    }
}
