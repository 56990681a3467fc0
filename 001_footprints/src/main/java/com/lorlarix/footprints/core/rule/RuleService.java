/*
 * Declares the rule engine service. It takes a definition service holder and a job scheduling
 * service through setters, publishes and validates rule specifications, and fires rules over a
 * list of facts within an agenda group. Firing returns a RulesExecutionResult with messages and
 * updated aggregate items. Batch activity is marked by separate begin and end calls, and a query
 * reports whether an action already fired for a given trigger set.
 */
package com.lorlarix.footprints.core.rule;

import com.lorlarix.footprints.core.domain.business.rule.RuleExecutionScope;
import com.lorlarix.footprints.core.domain.business.rule.RuleTrigger;
import com.lorlarix.footprints.core.jobscheduling.JobSchedulingService;
import com.lorlarix.footprints.core.rule.operation.ContainerDefinitionServiceHolder;
import com.lorlarix.footprints.core.rule.operation.RuleAction;
import com.lorlarix.footprints.infrastructure.framework.component.ApplicationService;
import com.lorlarix.footprints.infrastructure.framework.error.DefaultServiceError;
import com.lorlarix.footprints.infrastructure.framework.error.DefaultServiceException;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Both annotations name classes and a constant only by string, so renaming RuleServiceException,
 * RuleServiceErrorCode or UNEXPECTED_RULE_ERROR must be mirrored here by hand, since the compiler
 * checks none of it.
 */
@DefaultServiceException("com.lorlarix.footprints.core.rule.RuleServiceException")
@DefaultServiceError(errorCodeClassName = "com.lorlarix.footprints.core.rule.RuleServiceErrorCode", errorCodeName = "UNEXPECTED_RULE_ERROR")
public interface RuleService extends ApplicationService {

  void setDefinitionService(ContainerDefinitionServiceHolder containerDefinitionService);

  void setJobSchedulingService(JobSchedulingService jobSchedulingService);

  void publish(Collection<RuleSpecification> specs, boolean wipeOutBeforeDeploying);

  <E extends RuleSpecification> void validateRules(
      Collection<E> rulesSpecificationToValidate);

  RulesExecutionResult fireRules(RuleExecutionScope ruleExecutionScope,
          Set<RuleTrigger> fireTriggerForActions, String agendaGroup, List<?> facts);

  String generateAgendaGroup(Long dynamicModel);

  RulesExecutionResult fireRulesAndGetMessages(RuleExecutionScope ruleExecutionScope,
          Set<RuleTrigger> fireTriggerForActions, String agendaGroup, List<?> facts,
          boolean hasAggregatedItems);

  void beginRulesBatchActivity();

  void endRulesBatchActivity();
  
  boolean hasActionAlreadyFiredWithTheseTriggers(RuleAction ruleAction,
          Object[] actionCodeArguments, Set<RuleTrigger> currentTriggers);

  final String RULE_AGENDA_GROUP_PREFIX = "item";
 
}
