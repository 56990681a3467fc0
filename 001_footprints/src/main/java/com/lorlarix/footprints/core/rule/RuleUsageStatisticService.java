package com.lorlarix.footprints.core.rule;

import com.lorlarix.footprints.infrastructure.framework.component.ApplicationService;
import com.lorlarix.footprints.infrastructure.framework.error.DefaultServiceException;

import java.util.List;
import java.util.Set;

/**
 * Failures default to RuleUsageStatisticServiceException, named by string here, so renaming or
 * moving that class must be mirrored by hand.
 */
@DefaultServiceException("com.lorlarix.footprints.core.rule.RuleUsageStatisticServiceException")
public interface RuleUsageStatisticService extends ApplicationService {

  /**
   * Fetch {@link RuleUsageStatistic} for a rule guid
   * 
   * @param definitionUuid
   *          {@link RuleUsageStatistic#getDefinitionUuid()}
   * @return {@link RuleUsageStatistic} or <b>null</b> if not found
   */
  RuleUsageStatistic getRuleUsageStatistic(String definitionUuid);

  /**
   * Fetch {@link RuleUsageStatistic}s for a given set of rule guids
   * 
   * @param definitionUuids
   *          the rule guids
   * 
   * @return a list of {@link RuleUsageStatistic}
   */
  List<RuleUsageStatistic> getRuleUsageStatistic(Set<String> definitionUuids);

  /**
   * Set or create {@link RuleUsageStatistic} for a certein rule definition (rule guid)
   * 
   * @param definitionUuid
   *          {@link RuleUsageStatistic#getDefinitionUuid()}
   * @param hitCount
   *          the hit count <br/>
   *          if hit count is zero or null, a new instance of {@link RuleUsageStatistic} is created <br/>
   *          otherwise, hit count is added to the existing instance (if exists) or a new assigned to a
   *          new created instance of {@link RuleUsageStatistic}
   * @return {@link RuleUsageStatistic} or <b>null</b> if not found
   */
  RuleUsageStatistic setRuleUsageStatistic(String definitionUuid, Integer hitCount);

  /**
   * Delete {@link RuleUsageStatistic} for a given guid
   * 
   * @param definitionUuid
   *          {@link RuleUsageStatistic#getDefinitionUuid()}
   * 
   * @return the deleted instance of {@link RuleUsageStatistic}, could be null
   */
  RuleUsageStatistic deleteRuleUsageStatistic(String definitionUuid);

  /**
   * Flush all the assigned from claasses what implement this service to the database.
   */
  void flush();

  /**
   * Get the list of RuleUsageStatistic instances for the execution of actions and conditions used in the
   * current item version's business rules.<br/>
   * The rule hits and the impact values are increased by the current execution implicitly.<br/>
   * 
   * @param itemVersionId
   *          current item version's Id
   * 
   * @return the list of RuleUsageStatistic instances which are incremented by the hits and
   *         rule's sum impact value, if a rule exists for an action or condition instance, and the
   *         RuleUsageStatistic is not exist for that rule, then a new instance of the object will be created.
   *         <br/>
   *         The list could be empty if no associated rules to the instance of ItemVersion are executed at
   *         that time.
   */
  List<RuleUsageStatistic> getRuleUsageStatistics(long itemVersionId);

}
