/*
 * Abstract rule condition that tests the user who created or last updated an item. run takes the
 * item from facts[0] and resolves a user id from the chosen created-by or updated-by field,
 * falling back to the session user. It then checks that id against the option in
 * argumentsValues[1]. The options are agent role or customer role in the parent workspace, one
 * specific user id, or membership in a JSON assignment list. Subclasses fix _equals, which either
 * keeps or inverts the match. Workspace role lookups run under the SYSTEM component context.
 */
package com.lorlarix.footprints.business.rule.operation.condition;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserType;
import com.lorlarix.footprints.core.domain.business.usermanagement.WorkspaceProfile;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.rule.AggregateDynamicItemRuleContext;
import com.lorlarix.footprints.core.rule.MapAccessibleAggregateDynamicItem;
import com.lorlarix.footprints.core.rule.operation.RuleConditionGroup;
import com.lorlarix.footprints.core.rule.operation.RuleOperationArgument;
import com.lorlarix.footprints.core.rule.operation.action.AssignmentUserHelper;
import com.lorlarix.footprints.core.rule.operation.action.AssignmentUserHelper.AssignmentDto;
import com.lorlarix.footprints.core.rule.operation.argument.SpecialFieldArgument;
import com.lorlarix.footprints.core.rule.operation.condition.BaseRuleCondition;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.TypeConvertionUtils;

import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class UserBased extends BaseRuleCondition {

	/**
	 * Targets are the created-by and updated-by special fields.
	 */
	private static final RuleOperationArgument[] RULE_OPERATION_TARGET_TYPE = new RuleOperationArgument[] {
			SpecialFieldArgument.createCreatedByArgument(),
			SpecialFieldArgument.createUpdatedByArgument()
		};

	private static final Log LOG = LogFactory.getLog();
	/**
	 * These names select a field by its role rather than by its internal name in getCurrentUserId.
	 */
	private static final String FIELD_CREATED_BY = "CREATED_BY";
	private static final String FIELD_UPDATED_BY = "UPDATED_BY";

	/**
	 * These are the values of argumentsValues[1] that run switches on. Any other value logs a
	 * warning and leaves the match false.
	 */
	public static final String ANY_AGENT_CODE = "anyAgent";
	public static final String ANY_CUSTOMER_CODE = "anyCustomer";
	public static final String SPECIFIC_USER_CODE = "specificUser";
	public static final String SPECIFIC_AGENT_CODE = "specificAgent";
	
	@Autowired
	private UserManagementService _userManagementService;
	
	/**
	 * true returns the match as is. false inverts it, so an unknown option or an unresolvable user
	 * yields true.
	 */
	private final boolean _equals;
	
    public UserBased(String code, String name, boolean equals) {
        super(code, name);
        this._equals = equals;
    }

    @Override
    public RuleOperationArgument[] getTargetType() {
        return RULE_OPERATION_TARGET_TYPE;
    }

    @Override
    public RuleConditionGroup getRuleConditionGroup() {
        return RuleConditionGroup.BOTH;
    }
    
    @Override
    public boolean run(Object[] facts, Object[] argumentsValues) {
        // facts[0] must be a MapAccessibleAggregateDynamicItem, or the cast throws
        // ClassCastException.
        final MapAccessibleAggregateDynamicItem accessibleDynamicItemMap = (MapAccessibleAggregateDynamicItem) facts[0];
        final AggregateDynamicItem dynamicItem = accessibleDynamicItemMap.getDynamicItem();
        Validate.notNull(dynamicItem);

        final AggregateDynamicItemRuleContext ctx = accessibleDynamicItemMap.getAggregateDynamicItemRuleContext();
        final ItemDefinitionVersion itemDefinitionVersion = ctx.getItemDefinitionVersion();
        
		int i = 0;
        
		//-1 current user
        String fieldInternalName = (String) argumentsValues[i];
		Validate.notNull(fieldInternalName);
		
		//-2 any agent/ any customer / specific user / specific agent / no one
        i++;
		String userVerificationOption = (String) argumentsValues[i];
		Validate.notNull(userVerificationOption);

        boolean result = false;
        Long currentUserId = getCurrentUserId(fieldInternalName, dynamicItem, itemDefinitionVersion);
        // The id of the parent definition serves as the workspace id for role lookups. It is
        // computed even when no user id was found.
        Long containerId = itemDefinitionVersion.getParentDefinitionVersion().getDefinition().getId();

        // With no user id, result stays false: the equals variant returns false and the not-equals
        // variant returns true.
        if (currentUserId != null) {
            switch(userVerificationOption) {
                case ANY_AGENT_CODE:
                    // getRoleType returns null when the user has no workspace profile, and
                    // UserType.AGENT.equals(null) is false.
                    result = UserType.AGENT.equals(getRoleType(currentUserId, containerId));
                    break;
                case ANY_CUSTOMER_CODE:
                    result = UserType.CUSTOMER.equals(getRoleType(currentUserId, containerId));
                    break;
                case SPECIFIC_USER_CODE:
                    //-3 specific user - argument [User] id, for No one option this will be empty string
                    i++;
                    String userId = (String) argumentsValues[i];
                    // When the conversion yields null, the match stays false.
                    Long userIdLong = TypeConvertionUtils.toLongValueOrNull(userId);
                    if (userIdLong != null) {
                        result = userIdLong.equals(currentUserId);
                    }
                    break;
                case SPECIFIC_AGENT_CODE:
                    //-3 assignments - argument [Specific agent] list of assignments
                    i++;
                    String assignmentsJson = (String) argumentsValues[i];
                    Validate.notNull(assignmentsJson);
                    
                    // Parses the JSON list into assignment DTOs.
                    final List<AssignmentDto> assignmentDtos = AssignmentUserHelper.transformAssignmentsJson(assignmentsJson, null);
                    
                    // Collections2.transform gives a lazy view, so the function runs on each
                    // element while contains scans the view. Null DTOs map to 0L rather than null.
                    final Collection<Long> assignmentUserIds = Collections2.transform(assignmentDtos, new Function<AssignmentDto, Long>() {
						@Override
						public Long apply(AssignmentDto input) {
							if (input != null) {
								return input.getUserId();
							}
							return 0L;
						}
                    });
                    
                    // For example, a list with user ids 5 and 9 and a current user 9 gives true.
                    result = assignmentUserIds.contains(currentUserId);
                    break;
                default:
                	LOG.warn("Unknown user based verification option: '" + userVerificationOption + "'.");
            }
        }

        // For example, option anyAgent with an agent creator gives result true. The equals
        // subclass returns true and the not-equals subclass returns false.
        if (_equals) {
            return result;
        } else {
            return !result;
        }
    }

    /**
     * Loads the user's profile for the workspace under the SYSTEM component context. A missing
     * profile gives a null type, which matches neither agent nor customer.
     */
    private UserType getRoleType(final Long currentUserId, final Long containerId) {
        WorkspaceProfile profile = SessionContextExecutionCallbackUtils.executeWithComponentContext(
                SystemComponent.SYSTEM,
                new SessionContextExecutionCallback<WorkspaceProfile>() {
            @Override
            public WorkspaceProfile execute() {
                return _userManagementService.getWorkspaceProfileByUserIdAndWorkspaceId(currentUserId, containerId);
            }
        });

        if (profile == null) {
            return null;
        } else {
			return profile.getRole().getType();
        }

    }

    private Long getCurrentUserId(String fieldInternalName, AggregateDynamicItem dynamicItem, ItemDefinitionVersion itemDefinitionVersion) {
        FieldDefinitionVersion field;
        
        // CREATED_BY and UPDATED_BY find the field by role. Any other name finds it by internal
        // name and only warns, without failing, when its role is not created-by or updated-by.
        switch (fieldInternalName) {
			case FIELD_CREATED_BY:
				field = itemDefinitionVersion.findFieldByFieldRole(FieldRole.ATTRIBUTE_CREATED_BY);
				break;
			case FIELD_UPDATED_BY:
				field = itemDefinitionVersion.findFieldByFieldRole(FieldRole.ATTRIBUTE_UPDATED_BY);
				break;
			default:
				field = itemDefinitionVersion.findFieldByInternalName(fieldInternalName);
				FieldRole fieldRole = field.getFieldRole();
				if (fieldRole != FieldRole.ATTRIBUTE_UPDATED_BY && fieldRole != FieldRole.ATTRIBUTE_CREATED_BY) {
					LOG.warn("Expected role for field with internal name '" + fieldInternalName + 
							"' is update_by/created_by role. But found: " + fieldRole.name());
				}
				break;
		}

        Long userId = null;
        // Reads by the resolved field's own internal name, so a field found by role is read under
        // its real name.
        Object dynamicFieldValue = dynamicItem.getDynamicFieldValue(field.getInternalName());
        // A stored value whose text is numeric, such as 42, becomes the Long 42.
        if (dynamicFieldValue != null && NumberUtils.isCreatable(dynamicFieldValue.toString())) {
            userId = Long.valueOf(dynamicFieldValue.toString());
        } else {
            // An empty or non-numeric value falls back to the current system session user. With no
            // session user, the method returns null.
            ApplicationUser author = SystemSessionContext.getUser();
            if (author != null) {
                userId = author.getId();
            }
        }
        
        return userId;
    }

}
