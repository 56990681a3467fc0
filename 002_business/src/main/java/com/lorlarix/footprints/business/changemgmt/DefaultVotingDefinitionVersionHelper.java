/*
 * Finds the voting metadata bound to a business rule and computes schedule-aware voting durations
 * and end dates. The search walks each field's workflows, asks the rule transformer helper to read
 * that workflow's business rules, takes the single state the rule GUID is bound to, and returns
 * the workflow's voting whose approval state matches. Both date methods resolve the schedule the
 * same way. A schedule type starting with "cid" names a container, whose work schedule uid is
 * looked up. Any other value is passed through as the schedule GUID, and the work schedule manager
 * does the calendar arithmetic.
 */
package com.lorlarix.footprints.business.changemgmt;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.lorlarix.footprints.business.calendar.schedule.WorkScheduleManager;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.WorkflowDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.calendar.model.ScheduleCollectionItem;
import com.lorlarix.footprints.core.domain.business.rule.VotingMetadataDefinitionVersion;
import com.lorlarix.footprints.core.rule.WorkflowRuleTransformerHelper;

import java.util.List;

import org.apache.commons.lang3.Validate;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DefaultVotingDefinitionVersionHelper implements VotingDefinitionVersionHelper 
{
	/**
	 * Equals 3, the length of the "cid" prefix, so substring from here keeps only the numeric
	 * part: "cid42" gives "42".
	 */
	private static final int INDEX_OF_CONTAINER_ID = "cid".length();
	
	@Autowired
	private WorkflowRuleTransformerHelper _workflowRuleTransformerHelper;
	@Autowired
	private WorkScheduleManager _workScheduleManager;

	@Override
	public VotingMetadataDefinitionVersion searchVotingMetadataDefinitionVersion(
			ItemDefinitionVersion itemDefinitionVersion, String ruleGuid) 
	{
		// The first match in field order, then workflow order, wins; null is returned when no
		// workflow binds the rule or no voting has the bound state as its approval state.
		for(FieldDefinitionVersion field: itemDefinitionVersion.findFieldDefinitionVersions())
		{
			for(WorkflowDefinitionVersion workflow: field.findWorkflowDefinitionVersions())
			{
				String stateId = findStateBindedTo(workflow, ruleGuid);
				if (stateId != null)
				{
					for(VotingMetadataDefinitionVersion voting: workflow.findVotingMetadataDefinitionVersions())
					{
						if (voting.getApprovalState().equals(stateId))
						{
							return voting;
						}
					}
				}
			}
		}
		return null;
	}

	private String findStateBindedTo(WorkflowDefinitionVersion workflow, String ruleGuid)
	{
		// The mapping function returns its input unchanged, so the strings the helper reads come
		// back as they are.
		List<WorkflowRuleTransformerHelper.BusinessRuleDto> dtos = _workflowRuleTransformerHelper.readBusinessRules(workflow, new Function<String, String> () {
				@Override
				public String apply(String from) 
				{
					return from;
				}
		});
		
		for(WorkflowRuleTransformerHelper.BusinessRuleDto dto: dtos)
		{
			// The rules array is copied into a list only to test whether it contains the GUID.
			if(Iterables.contains(Lists.newArrayList(dto.getRules()), ruleGuid))
			{
				// A rule binding must name exactly one state; zero or several states make Validate
				// throw IllegalArgumentException.
				Validate.isTrue(dto.getStates().length == 1);
				return dto.getStates()[0];
			}
		}
		return null;
	}
	
	
	@Override
	public Long calculateActualDuration(DateTime ticketCreatedOnDate, DateTime currentTime, String scheduleType)
	{
	   String scheduleGuid;
       // A null schedule type skips this branch and is passed to the manager as null. A
       // non-numeric suffix such as "cidX" makes Long.valueOf throw NumberFormatException.
       if (scheduleType != null && scheduleType.startsWith("cid"))
       {
            Long containerId = Long.valueOf(scheduleType.substring(INDEX_OF_CONTAINER_ID));
            ScheduleCollectionItem scheduleCollectionItem = _workScheduleManager.getWorkScheduleForContainer(containerId);
            Validate.notNull(scheduleCollectionItem,"Work schedule for containerId=" + containerId + " was not found");
            scheduleGuid = scheduleCollectionItem.getUid();
       }
       else
       {
    	   scheduleGuid = scheduleType;
       }       
		
       return _workScheduleManager.calculateDuration(scheduleGuid, ticketCreatedOnDate, currentTime);
	}

	
	/**
	 * Resolves the schedule GUID exactly as calculateActualDuration does, then asks the manager
	 * for the end date after the given days and hours.
	 */
	public DateTime calculateVotingEndDate(DateTime votingStartedDate, String scheduleType, Long days, Long hours)
	{
	    String scheduleGuid;
	       if (scheduleType != null && scheduleType.startsWith("cid"))
	       {
	            Long containerId = Long.valueOf(scheduleType.substring(INDEX_OF_CONTAINER_ID));
	            ScheduleCollectionItem scheduleCollectionItem = _workScheduleManager.getWorkScheduleForContainer(containerId);
	            Validate.notNull(scheduleCollectionItem,"Work schedule for containerId=" + containerId + " was not found");
	            scheduleGuid = scheduleCollectionItem.getUid();
	       }
	       else
	       {
	    	   scheduleGuid = scheduleType;
	       }           
		
	       // Whatever calculateEndDate returns is wrapped in a Joda DateTime.
	       return new DateTime(_workScheduleManager.calculateEndDate(scheduleGuid, votingStartedDate, days, hours));
	}
}
