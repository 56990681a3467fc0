package com.lorlarix.footprints.business.container.definition.publisher;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.business.container.definition.DefinitionServiceErrorCode;
import com.lorlarix.footprints.business.container.definition.DefinitionServiceException;
import com.lorlarix.footprints.business.container.definition.traversal.DefinitionVersionGraphTraversal;
import com.lorlarix.footprints.business.container.definition.traversal.visitor.RuleSpecificationVisitor;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleTrigger;
import com.lorlarix.footprints.core.domain.core.JobConfigurationDetail;
import com.lorlarix.footprints.core.jobscheduling.JobSchedulingService;
import com.lorlarix.footprints.core.rule.RuleService;
import com.lorlarix.footprints.core.rule.RuleServiceException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 
 * This class is in charge of publishing rules for Container Definitions then it holds references
 * for traversing those elements and delegate rule persistence to {@link RuleService}
 * 
 */
@Component
public class RuleDefinitionPublisher implements DefinitionPublisher {
	@Autowired(required = false)
	private RuleService _ruleService;

	@Autowired
	private DefinitionVersionGraphTraversal _traversal;

	@Autowired
	private RuleSpecificationVisitor _ruleSpecificationsVisitor;

	@Autowired
	private JobSchedulingService _schedulingService;

	/**
	 * Publishes the rules.
	 * 
	 * @param version
	 */
	@Override
	public void publish(final DefinitionVersion version) {
		// Collects rule specifications by traversal and hands them to the rule service. Visitor
		// state is cleared in finally even when publishing fails.
		_traversal.startTraversal(version, _ruleSpecificationsVisitor);
		try {
			_ruleService.publish(_ruleSpecificationsVisitor.getRuleSpecifications(), false);
		} catch (RuleServiceException e) {
			// Rule service failures surface as FAILED_DEFINITION_VALIDATION, carrying the original
			// message as the argument and the original exception as the cause.
			throw new DefinitionServiceException(DefinitionServiceErrorCode.FAILED_DEFINITION_VALIDATION, new Object[] { e.getMessage() }, e);
		} finally {
			_ruleSpecificationsVisitor.clearState();
		}
	}

	/**
	 * Delete jobs that match a group name (delegates to {@link JobSchedulingService}.
	 */
	public void deleteJobs(String groupName) {
	
		_schedulingService.removeJobsByGroupNames(Lists.newArrayList(groupName), 0l, true, true);
	}
	
	/**
	 * Deletes all the time based rule jobs that are not going to be active on next publishing.
	 * @param publishedContainer the next container definition.
	 */
	public void deleteObsoleteTimeBasedRuleJobs(ContainerDefinitionVersion publishedContainer) {
		// The job group is derived from the definition id. For example, definition id 42 gives
		// "TimeBasedRules-ContainerDefinition_42", which must match the group the jobs were
		// scheduled under.
		String jobGroup = "TimeBasedRules-ContainerDefinition_" + publishedContainer.getDefinition().getId();
		deleteTimeBasedRuleJobs(publishedContainer, jobGroup);
	}
	
	/**
	 * Deletes all the time based rule jobs that are not going to be active on next publishing.
	 */
	private void deleteTimeBasedRuleJobs(ContainerDefinitionVersion publishedContainer, String jobGroup) {
		List<JobConfigurationDetail> scheduledJobs = _schedulingService.getJobConfigurationsByGroupNames(Arrays.asList(jobGroup));
		// Nothing is deleted when no jobs exist in the group.
		if (CollectionUtils.isNotEmpty(scheduledJobs)) {
			// Keyed by rule definition version id. Only rules that are enabled and carry the
			// TIME_BASED trigger count as active, across all items of the container.
			Map<Long, RuleDefinitionVersion> activeTimeBasedRules = new HashMap<Long, RuleDefinitionVersion>();
			for (ItemDefinitionVersion itemDefinitionVersion : publishedContainer.findItemDefinitionVersions()) {
				for (RuleDefinitionVersion ruleDefinitionVersion : itemDefinitionVersion.findRuleDefinitionVersions()) {
					if (ruleDefinitionVersion.getTriggers().contains(RuleTrigger.TIME_BASED) && ruleDefinitionVersion.getEnabled()) {
						activeTimeBasedRules.put(ruleDefinitionVersion.getId(), ruleDefinitionVersion);
					}
				}
			}

			for (JobConfigurationDetail job : scheduledJobs) {
				String[] jobParameters = job.getJobParameterValues();
				// The third job parameter is read as the rule definition version id, and jobs with
				// fewer than three parameters are always kept. A non-numeric value makes
				// Long.parseLong throw NumberFormatException, which stops the loop.
				if (jobParameters.length > 2) {
					Long ruleDefinitionVersionId = Long.parseLong(jobParameters[2]);
					if (!activeTimeBasedRules.containsKey(ruleDefinitionVersionId)) {
						_schedulingService.deleteJob(job);
					}
				}
			}
		}
	}
}
