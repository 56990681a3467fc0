package com.lorlarix.footprints.core.domain.business.rule;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.lorlarix.footprints.core.domain.business.Definition;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ValueDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.WorkflowDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.settings.WorkflowConfigurationSettings;
import com.lorlarix.footprints.core.rule.RuleSpecification;
import com.lorlarix.footprints.infrastructure.utility.common.UuidUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

/**
 * Definition version as a info container.
 */
public class VotingMetadataDefinitionVersion extends DefinitionVersion implements RuleSpecification
{

    /** Default Serial Version UID. */
    private static final long serialVersionUID = 3670104127856818707L;

    /** Separator used for serializing list to CSV. */
    private static final String CSV_SEPARATOR = ";";

    /** Creates an instance of VotingMetadataDefinitionVersion class. */
    public VotingMetadataDefinitionVersion()
    {
    }

    /** Constructs a new VotingMetadataDefinitionVersion object with passed arguments.
     * @param definitionName name of definition.
     */
    public VotingMetadataDefinitionVersion(final String definitionName)
    {
        // Rejects null; the trimmed copy is only used to reject blank or whitespace-only names.
        Validate.notNull(definitionName);
        final String trimedDefinitionName = definitionName.trim();
        Validate.isTrue(trimedDefinitionName.length() > 0);
        final Definition definition = new Definition();
        // The untrimmed name is stored, so leading and trailing spaces survive.
        definition.setName(definitionName);
        definition.setDefinitionType(DefinitionType.VOTING_METADATA);
        // Each construction creates new GUIDs for both the definition and this version. Two
        // instances built from the same name are therefore never the same records.
        definition.setGuid(UuidUtils.generateUuid());
        setDefinition(definition);
        setGuid(UuidUtils.generateUuid());
    }
    
    /**
     * @return get IDs of approvers set in Voting metadata.
     */
    public List<Long> getApproversUsers()
    {

        // The getter and setter must use the same key string. Entries that are not numbers make
        // Long.valueOf throw.
        final String approvers = getValue("votingAproversUsers", String.class);
        return deserializeCsv(approvers, new Function<String, Long>() {

            @Override
            public Long apply(String from) {
               return Long.valueOf(from);
            }
        });

    }
    
    /**
     * Unset reads as enabled, since true is passed as the fallback.
     */
    public Boolean getEnabled() {
		return getValue("votingIsEnabled", Boolean.class, true);
	}
    
    public void setEnabled(Boolean isEnabled)
    {
        updateValue("votingIsEnabled", isEnabled);
    }
    
	/**
	 * Unset reads as not required, since false is the fallback.
	 */
	public Boolean isApprovalPasswordRequired() {
		return getValue("isApprovalPasswordRequired", Boolean.class, false);
	}
	
	public void setApprovalPasswordRequired(Boolean isApprovalPasswordRequired)
    {
        updateValue("isApprovalPasswordRequired", isApprovalPasswordRequired);
    }
	
	  /**
     * Set IDs of approvers users in Voting Metadata.
     *
     * @param approvers IDs of approvers to be set
     */
    public void setApproversUsers(List<Long> approvers)
    {
        updateValue("votingAproversUsers", serializaCsv(approvers));
    }

    /** @return get IDs of approvers Team set in Voting metadata. */
    public List<Long> getApproversTeams()
    {
        final String approvers = getValue("votingAproversTeams", String.class);
        return deserializeCsv(approvers, new Function<String, Long>() {

            @Override
            public Long apply(String from) {
               return Long.valueOf(from);
            }
        });
    }

    /**
     * Set IDs of approvers team in Voting Metadata.
     *
     * @param approvers IDs of approvers to be set
     */
    public void setApproversTeams(List<Long> approvers)
    {
        updateValue("votingAproversTeams", serializaCsv(approvers));
    }

    /** @return get IDs of approvers Fallback set in Voting metadata. */
    public List<Long> getApproversFallback()
    {
        final String approvers = getValue("votingAproversFallback", String.class);
        return deserializeCsv(approvers, new Function<String, Long>() {

            @Override
            public Long apply(String from) {
               return Long.valueOf(from);
            }
        });
    }

    /**
     * Set IDs of approvers fallback in Voting Metadata.
     *
     * @param approvers IDs of approvers to be set
     */
    public void setApproversFallback(List<Long> approvers)
    {
        updateValue("votingAproversFallback", serializaCsv(approvers));
    }

    /**
     * @return get IDs of approvers set in additional Voting metadata.
     */
    public List<AssigneeFieldDto> getApproversFields()
    {

        final String approvers = getValue("additionalVotingAprovers", String.class);
        return deserializeCsv(approvers, new Function<String, AssigneeFieldDto>() {

            @Override
            public AssigneeFieldDto apply(String from) {
                AssigneeFieldDto dto = new AssigneeFieldDto();
                dto.setGuid(from);
                return dto;
            }
        });

    }

    /**
     * Set IDs of approvers fields in additional Voting Metadata.
     *
     * @param dtos approver fields to be set
     */
    public void setApproversFields(List<AssigneeFieldDto> dtos)
    {
        List<String> approvers = Lists.newArrayList();
        for (AssigneeFieldDto dto : dtos) {
            approvers.add(dto.getGuid());

        }

        updateValue("additionalVotingAprovers", StringUtils.join(approvers, CSV_SEPARATOR));
    }
    
    public String getApprovalState() {
		return getValue("approvalState", String.class);
	}

    /**
     * @return Approval State Name
     */
	public String getApprovalStateName() {
		String valueId = getValue("approvalState", String.class);
		for (ValueDefinitionVersion value : getParentWorkflowDefinitionVersion().getParentFieldDefinitionVersion().getPossibleValues()) {
			if (value.getDefinitionGuid().equals(valueId)) {
				return value.getExternalName();
			}
		}
		return valueId;
	}

    public void setApprovalState(String state) {
        updateValue("approvalState", state);
    }

    public String getApprovedState() {
        return getValue("approvedState", String.class);
    }

    public void setApprovedState(String state) {
        updateValue("approvedState", state);
    }

    public String getRejectedState() {
        return getValue("rejectedState", String.class);
    }

    public void setRejectedState(String state) {
        updateValue("rejectedState", state);
    }
    
    public String getExpiredState() {
        return getValue("expiredState", String.class);
    }

    public void setExpiredState(String state) {
        updateValue("expiredState", state);
    }

    public Integer getDeadlineDays(){
        return  getValue("deadlineDays", Integer.class);
    }

    public void setDeadlineDays(Integer days){
        updateValue("deadlineDays", days);
    }


    public Integer getDeadlineHours(){
        return  getValue("deadlineHours", Integer.class);
    }

    public void setDeadlineHours(Integer hours){
        updateValue("deadlineHours", hours);
    }
    
    public String getWorkSchedule() {
        return getValue("workSchedule", String.class);
    }

    public void setWorkSchedule(String value) {
        updateValue("workSchedule", value);
    }

    /**
     * Throws ClassCastException if the parent is not a WorkflowDefinitionVersion.
     */
    public WorkflowDefinitionVersion getParentWorkflowDefinitionVersion()
    {
        return (WorkflowDefinitionVersion) getParentDefinitionVersion();
    }
    
    /**
     * Setting keys of this version are resolved against WorkflowConfigurationSettings.
     */
    @Override
    public Class<WorkflowConfigurationSettings> getSettingKeyClass() {
         return WorkflowConfigurationSettings.class;
    }
    
    @Override
    public String toString()
    {
        // Reflects over all fields, including inherited ones, so the output grows with the class
        // hierarchy.
        final ReflectionToStringBuilder builder = new ReflectionToStringBuilder(this);
        return builder.toString();
    }
    
    /**
     * Null when there is no parent; otherwise the id comes from the parent workflow.
     */
    @Override
    public Long getItemDefinitionId() {
        WorkflowDefinitionVersion parentDefinition = (WorkflowDefinitionVersion) getParentDefinitionVersion();
        if (parentDefinition == null)
            return null;
        
        return parentDefinition.getItemDefinitionId();
    }
    
    public ItemDefinitionVersion getParentItemDefinitionVersion() {
        WorkflowDefinitionVersion parentDefinition = (WorkflowDefinitionVersion) getParentDefinitionVersion();
        if (parentDefinition == null)
            return null;
        
        return parentDefinition.getParentItemDefinitionVersion();
    }
    
    /**
     * Deserialize List<> from CSV
     * @param values CSV text, may be null or empty
     * @param function converts each CSV entry to a list element
     * @return deserialized list, empty if there are no values
     */
    private <T> List<T> deserializeCsv(String values, Function<String, T> function) {
        if (values == null || values.length() == 0) {
            return Collections.emptyList();
        }
        String[] approversBuffer = values.split(CSV_SEPARATOR);
        List<T> approversAsList = new ArrayList<T>(approversBuffer.length);
        for (String approver : approversBuffer) {
            approversAsList.add(function.apply(approver));
        }
        return approversAsList;
    }

    /**
     * Serialize List<> to the CSV
     * @param values values to serialize
     * @return CSV text
     */
    private String serializaCsv(List<Long> values) {
        return StringUtils.join(values, CSV_SEPARATOR);
    }
}
