/*
 * Declares the nineteen setting keys that a workflow definition version can carry. They cover its
 * content, view layout and rules text, the voting approvers (users, teams, fallback and
 * additional), the approval, approved, rejected, expired and default state names, the deadline
 * days and hours, the sequence, the state grouping, the voting switch and the approval-password
 * flag. Every key shares one business-definition category annotation, and each states its own
 * value type through ConfigurationSettingSpecification. Only isApprovalPasswordRequired also
 * declares a default value and a set of allowed values.
 */
package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.business.settings.commons.DefinitionVersionConfigurationSettings;
import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationOwnerType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationAllowedValuesSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationDefaultValuesSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;

/**
 * Like its sibling settings classes, this one is final with a private constructor and exposes only
 * static String keys. A constant's name does not always match its key: VOTING_WORK_SCHEDULE stores
 * under "workSchedule", and the approver keys are spelled exactly as "votingAproversUsers",
 * "votingAproversTeams", "votingAproversFallback" and "additionalVotingAprovers". Any code or
 * stored data that reads these keys must use those exact strings. The value types split as
 * follows: five Text approver and content keys plus statesInGroups as Text, the state names and
 * workSchedule as String, deadlineDays and deadlineHours as Integer, workflowSequence as Long, and
 * votingIsEnabled and isApprovalPasswordRequired as Boolean. isApprovalPasswordRequired defaults
 * to "false" for the DEFINITION owner type and allows only "true" or "false". Its descriptions
 * array is empty, so no text is paired with either allowed value.
 */
public final class WorkflowConfigurationSettings extends DefinitionVersionConfigurationSettings {

    /**
     * Content Setting ...
     * <p/>
     */
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version", displayName = "DefinitionVersion Settings")
    @ConfigurationSettingSpecification(displayName = "Content Setting",
            valueTypeCode = ConfigurationValueTypeCode.Text,
            description = "Field Classification for WorkflowDefinitionVersion only")
    public static final String CONTENT = "content";


    /**
     * View Layout Setting ...
     * <p/>
     */
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version", displayName = "DefinitionVersion Settings")
    @ConfigurationSettingSpecification(displayName = "View Layout Setting",
            valueTypeCode = ConfigurationValueTypeCode.Text,
            description = "View Layout Setting for WorkflowDefinitionVersion only")
    public static final String VIEW_LAYOUT = "viewLayout";


    /**
     * Business Rules setting ...
     * <p/>
     */
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version", displayName = "DefinitionVersion Settings")
    @ConfigurationSettingSpecification(displayName = "Business Rules setting",
            valueTypeCode = ConfigurationValueTypeCode.Text,
            description = "Business Rules Setting for WorkflowDefinitionVersion")
    public static final String RULES_CONTENT = "rulesContent";


    /**
     * Voting Approvers (Users) ...
     * <p/>
     */
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version", displayName = "DefinitionVersion Settings")
    @ConfigurationSettingSpecification(displayName = "Voting Approvers (Users)",
            valueTypeCode = ConfigurationValueTypeCode.Text,
            description = "Voting Approvers")
    public static final String VOTING_APROVERS_USERS = "votingAproversUsers";


    /**
     * Voting Work Schedule ...
     * <p/>
     */
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version", displayName = "DefinitionVersion Settings")
    @ConfigurationSettingSpecification(displayName = "Voting Work Schedule",
                    valueTypeCode = ConfigurationValueTypeCode.String,
            description = "Voting Work Schedule")
    public static final String VOTING_WORK_SCHEDULE = "workSchedule";


    /**
     * Voting Approvers (Teams) ...
     * <p/>
     */
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version", displayName = "DefinitionVersion Settings")
    @ConfigurationSettingSpecification(displayName = "Voting Approvers (Teams)",
            valueTypeCode = ConfigurationValueTypeCode.Text,
            description = "Voting Approvers")
    public static final String VOTING_APROVERS_TEAMS = "votingAproversTeams";


    /**
     * Voting Approvers (Fallback) ...
     * <p/>
     */
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version", displayName = "DefinitionVersion Settings")
    @ConfigurationSettingSpecification(displayName = "Voting Approvers (Fallback)",
            valueTypeCode = ConfigurationValueTypeCode.Text,
            description = "Voting Approvers")
    public static final String VOTING_APROVERS_FALLBACK = "votingAproversFallback";


    /**
     * Additional Voting Approvers ...
     * <p/>
     */
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version", displayName = "DefinitionVersion Settings")
    @ConfigurationSettingSpecification(displayName = "Additional Voting Approvers",
            valueTypeCode = ConfigurationValueTypeCode.Text,
            description = "Additional Voting Approvers")
    public static final String ADDITIONAL_VOTING_APROVERS = "additionalVotingAprovers";


    /**
     * Approval State ...
     * <p/>
     */
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version", displayName = "DefinitionVersion Settings")
    @ConfigurationSettingSpecification(displayName = "Approval State",
                    valueTypeCode = ConfigurationValueTypeCode.String,
            description = "Approval State")
    public static final String APPROVAL_STATE = "approvalState";


    /**
     * Approved State ...
     * <p/>
     */
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version", displayName = "DefinitionVersion Settings")
    @ConfigurationSettingSpecification(displayName = "Approved State",
                    valueTypeCode = ConfigurationValueTypeCode.String,
            description = "Approved State")
    public static final String APPROVED_STATE = "approvedState";


    /**
     * Rejected State ...
     * <p/>
     */
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version", displayName = "DefinitionVersion Settings")
    @ConfigurationSettingSpecification(displayName = "Rejected State",
                    valueTypeCode = ConfigurationValueTypeCode.String,
            description = "Rejected State")
    public static final String REJECTED_STATE = "rejectedState";


    /**
     * Expired State ...
     * <p/>
     */
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version", displayName = "DefinitionVersion Settings")
    @ConfigurationSettingSpecification(displayName = "Expired State",
                    valueTypeCode = ConfigurationValueTypeCode.String,
            description = "Rejected State")
    public static final String EXPIRED_STATE = "expiredState";


    /**
     * Deadline days ...
     * <p/>
     */
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version", displayName = "DefinitionVersion Settings")
    @ConfigurationSettingSpecification(displayName = "Deadline days",
                    valueTypeCode = ConfigurationValueTypeCode.Integer,
            description = "Email Template")
    public static final String DEADLINE_DAYS = "deadlineDays";


    /**
     * Deadline hours ...
     * <p/>
     */
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version", displayName = "DefinitionVersion Settings")
    @ConfigurationSettingSpecification(displayName = "Deadline hours",
                    valueTypeCode = ConfigurationValueTypeCode.Integer,
            description = "Email Template")
    public static final String DEADLINE_HOURS = "deadlineHours";


    /**
     * Workflow Sequence setting ...
     * <p/>
     */
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version", displayName = "DefinitionVersion Settings")
    @ConfigurationSettingSpecification(displayName = "Workflow Order",
            valueTypeCode = ConfigurationValueTypeCode.Long,
            description = "Workflow Sequence setting")
    public static final String WORKFLOW_SEQUENCE = "workflowSequence";


    /**
     * States in Groups ...
     * <p/>
     */
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version", displayName = "DefinitionVersion Settings")
    @ConfigurationSettingSpecification(displayName = "States in Groups",
            valueTypeCode = ConfigurationValueTypeCode.Text,
            description = "Field Classification for WorkflowDefinitionVersion only")
    public static final String STATES_IN_GROUPS = "statesInGroups";


    /**
     * Is the voting is enabled ...
     * <p/>
     */
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version", displayName = "DefinitionVersion Settings")
    @ConfigurationSettingSpecification(displayName = "Is the voting is enabled",
                    valueTypeCode = ConfigurationValueTypeCode.Boolean,
            description = "Is the voting is enabled")
    public static final String VOTING_IS_ENABLED = "votingIsEnabled";
    
    

    /**
     * Default State ...
     * <p/>
     */
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version", displayName = "DefinitionVersion Settings")
    @ConfigurationSettingSpecification(displayName = "Default State",
                    valueTypeCode = ConfigurationValueTypeCode.String,
            description = "Default State")
    public static final String DEFAULT_STATE = "defaultState";
    
    
    /**
     * Is Approval Password Required setting ...
     * <p/>
     */
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            description = "Category of the Settings for Definition Version", displayName = "DefinitionVersion Settings")
    @ConfigurationDefaultValuesSpecification(values = {"false"}, ownerType = ConfigurationOwnerType.DEFINITION)
    @ConfigurationAllowedValuesSpecification(values = {"true","false"}, descriptions = {})
    @ConfigurationSettingSpecification(displayName = "Is Approval Password Required",
            description = "Is Approval Password Required",
            valueTypeCode = ConfigurationValueTypeCode.Boolean)
    public static final String IS_APPROVAL_PASSWORD_REQUIRED = "isApprovalPasswordRequired";
    

    /**
     * private constructor.
     */
    private WorkflowConfigurationSettings() {        
    }

}
