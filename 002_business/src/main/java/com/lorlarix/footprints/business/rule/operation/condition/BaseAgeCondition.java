/*
 * Base for rule conditions that test how long a ticket or a voting has run against a wanted
 * duration. Subclasses pick a starting date and build a threshold in minutes with
 * calculateDuration. They then call calculateDatesAndCheckResult, which measures elapsed time up
 * to the current UTC time under a schedule type and compares it twice, once truncated to a
 * precision and once in whole minutes. Both results go to checkOperationResult, which each
 * concrete condition implements.
 */
package com.lorlarix.footprints.business.rule.operation.condition;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.lorlarix.footprints.business.changemgmt.DynamicItemVotingService;
import com.lorlarix.footprints.business.changemgmt.VotingDefinitionVersionHelper;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.WorkflowDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.VotingMetadataDefinitionVersion;
import com.lorlarix.footprints.core.rule.AgeOfTicketPrecision;
import com.lorlarix.footprints.core.rule.VotingProcess;
import com.lorlarix.footprints.core.rule.VotingState;
import com.lorlarix.footprints.core.rule.WorkflowRuleTransformerHelper;
import com.lorlarix.footprints.core.rule.operation.condition.BaseRuleCondition;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;

import java.util.List;

import org.apache.commons.lang3.Validate;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class BaseAgeCondition extends BaseRuleCondition {

	/**
	 * Unit factors used to keep all durations in minutes.
	 */
	public static final long MINUTES_A_DAY = 24 * 60;
	public static final long MINUTES_A_HOUR = 60;
	public static final long MILLISECONDS_A_MINUTE = 60 * 1000;

	/**
	 * Supplies the current UTC time that elapsed durations are measured up to.
	 */
	@Autowired
	private SystemTimeService _systemTimeService;

	@Autowired
	private DynamicItemVotingService _dynamicItemVotingService;

	@Autowired
	private WorkflowRuleTransformerHelper _workflowRuleTransformerHelper;

	/**
	 * Computes elapsed milliseconds between two dates for a given schedule type.
	 */
	@Autowired
	private VotingDefinitionVersionHelper _votingDefinitionVersionHelper;

	public BaseAgeCondition(String code, String name) {
		super(code, name);
	}

	private AgeOfTicketPrecision calculatePrecision(Long argumentsDays, Long argumentsHours, Long argumentsMinutes) {
		AgeOfTicketPrecision ageOfTicketPrecision = AgeOfTicketPrecision.DAYS;
		if (argumentsDays != null && argumentsDays > 0) {
			ageOfTicketPrecision = AgeOfTicketPrecision.DAYS;
		}
		if (argumentsHours != null && argumentsHours > 0) {
			ageOfTicketPrecision = AgeOfTicketPrecision.HOURS;
		}
		if (argumentsMinutes != null && argumentsMinutes > 0) {
			ageOfTicketPrecision = AgeOfTicketPrecision.MINUTES;
		}
		return ageOfTicketPrecision;
	}

	private Long parseLongArgument(Object object) {
		if (object == null) {
			return null;
		}
		return Long.parseLong(object.toString());
	}

	/**
	 * Returns the timestamp of the first voting process that is in progress and belongs to the
	 * given voting's definition. It returns null when none matches, so a voting that has not
	 * started or has ended yields no start date.
	 */
	protected DateTime getVotingStarted(AggregateDynamicItem dynamicItem, VotingMetadataDefinitionVersion voting) {
		for (VotingProcess vp : _dynamicItemVotingService.getVotingProcesses(dynamicItem)) {
			if ((vp.getVotingState() == VotingState.VOTING_IN_PROGRESS) && vp.getVotingMetadataId().equals(voting.getDefinition().getId())) {
				return vp.getTimestamp();
			}
		}
		return null;
	}

	/**
	 * Both values are integer-divided by the unit, so anything below it is dropped. At DAYS, 1500
	 * vs 1440 minutes becomes 1 vs 1 and returns 0, while at MINUTES the same pair returns a
	 * positive value. Any precision not listed returns 0.
	 */
	protected int compareDuration(
	    Long durationMinutes,
        Long desiredDurationMin,
        AgeOfTicketPrecision ageOfTicketPrecision) {
		switch (ageOfTicketPrecision) {
		case DAYS:
			return Long.compare(durationMinutes / (MINUTES_A_DAY), desiredDurationMin / (MINUTES_A_DAY));
		case HOURS:
			return Long.compare(durationMinutes / (MINUTES_A_HOUR), desiredDurationMin / (MINUTES_A_HOUR));
		case MINUTES:
			return durationMinutes.compareTo(desiredDurationMin);
		}
		return 0;
	}

	/**
	 * A null part counts as zero: 1 day, 2 hours and 30 minutes give 1440 + 120 + 30 = 1590.
	 */
	protected Long calculateDuration(Long days, Long hours, Long mins) {
		long desiredDurationMin = 0;
		if (days != null) {
			desiredDurationMin += days * MINUTES_A_DAY;
		}
		if (hours != null) {
			desiredDurationMin += hours * MINUTES_A_HOUR;
		}
		if (mins != null) {
			desiredDurationMin += mins;
		}
		return desiredDurationMin;
	}

	/**
	 * Walks every field and workflow of the item definition. In a workflow with a state bound to
	 * ruleGuid, it returns the first voting metadata whose approval state is that state. If that
	 * workflow has none, the search goes on through later workflows, and null means nothing
	 * matched.
	 */
	protected VotingMetadataDefinitionVersion searchVotingMetadataDefinitionVersion(ItemDefinitionVersion itemDefinitionVersion, String ruleGuid) {
		for (FieldDefinitionVersion field : itemDefinitionVersion.findFieldDefinitionVersions()) {
			for (WorkflowDefinitionVersion workflow : field.findWorkflowDefinitionVersions()) {
				String stateId = findStateBindedTo(workflow, ruleGuid);
				if (stateId != null) {
					for (VotingMetadataDefinitionVersion voting : workflow.findVotingMetadataDefinitionVersions()) {
						if (voting.getApprovalState().equals(stateId)) {
							return voting;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns the state bound to the first business rule entry whose rules contain ruleGuid, or
	 * null if no entry does. Validate.isTrue throws IllegalArgumentException when that entry does
	 * not name exactly one state.
	 */
	private String findStateBindedTo(WorkflowDefinitionVersion workflow, String ruleGuid) {
		// The identity function leaves rule identifiers unchanged so they can be matched against
		// ruleGuid.
		List<WorkflowRuleTransformerHelper.BusinessRuleDto> dtos = _workflowRuleTransformerHelper.readBusinessRules(workflow, new Function<String, String>() {
			@Override
			public String apply(String from) {
				return from;
			}
		});
		for (WorkflowRuleTransformerHelper.BusinessRuleDto dto : dtos) {
			if (Iterables.contains(Lists.newArrayList(dto.getRules()), ruleGuid)) {
				Validate.isTrue(dto.getStates().length == 1);
				return dto.getStates()[0];
			}
		}
		return null;
	}

	protected boolean calculateDatesAndCheckResult(AgeOfTicketPrecision ageOfTicketPrecision, Long desiredDurationMin, DateTime startingDate, String scheduleType) {
		DateTime currentTime = _systemTimeService.getCurrentUtcDateTime();
		Long durationMillis = _votingDefinitionVersionHelper.calculateActualDuration(startingDate, currentTime, scheduleType);
		// Milliseconds are truncated to whole minutes before both comparisons. For example,
		// 5,430,000 ms is 90 minutes: against 60 at HOURS the first result is 0 (1 vs 1), while
		// the precise one is positive (90 vs 60).
		int compareResult = compareDuration(durationMillis / MILLISECONDS_A_MINUTE, desiredDurationMin, ageOfTicketPrecision);
		// exact comparison in minutes, regardless of precision
		int compareResultPrecised = Long.valueOf(durationMillis / MILLISECONDS_A_MINUTE).compareTo(desiredDurationMin);
		return checkOperationResult(compareResult, compareResultPrecised);
	}

	/**
	 * Turns the precision-level and minute-level comparison signs into the condition's outcome;
	 * each subclass decides which signs count as a match.
	 */
	abstract boolean checkOperationResult(int durationComparison, int preciseComparison);
}
