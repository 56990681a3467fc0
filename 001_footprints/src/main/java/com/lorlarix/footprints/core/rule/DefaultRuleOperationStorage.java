/*
 * Holds the registered rule operations and two indexes of them by code, one for conditions and one
 * for actions. setRuleOperations only swaps in a copy of the collection; the indexes behind the
 * code lookups and the visible lists change only when reinitialize runs, so reinitialize must
 * follow setRuleOperations. getRuleOperations and getAllPredicates read the collection directly
 * and see a new set at once.
 */
package com.lorlarix.footprints.core.rule;

import com.lorlarix.footprints.core.rule.operation.RuleAction;
import com.lorlarix.footprints.core.rule.operation.RuleCondition;
import com.lorlarix.footprints.core.rule.operation.RuleOperation;
import com.lorlarix.footprints.core.rule.operation.condition.LogicalOperation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

/**
 * The rule operations that the business part registers (RulesLoader), by code.
 */
@Component("ruleOperationStorage")
public class DefaultRuleOperationStorage implements RuleOperationStorage {

	/**
	 * Volatile so a whole new collection from setRuleOperations becomes visible to other threads
	 * without locking.
	 */
	private volatile Collection<RuleOperation> _ruleOperations = Collections.emptyList();

	private final Map<String, RuleCondition> _conditionsByCode = new ConcurrentHashMap<String, RuleCondition>();

	private final Map<String, RuleAction> _actionsByCode = new ConcurrentHashMap<String, RuleAction>();

	/**
	 * Indexes the stored operations by code again.
	 */
	@Override
	public synchronized void reinitialize() {
		// Clearing first drops codes no longer registered; a lookup running meanwhile can find a
		// code missing.
		_conditionsByCode.clear();
		_actionsByCode.clear();
		for (RuleOperation operation : _ruleOperations) {
			// An operation that is both condition and action goes into both maps; of two
			// operations with the same code, the later one in the collection wins. A null code
			// makes ConcurrentHashMap.put throw NullPointerException.
			if (operation instanceof RuleCondition) {
				_conditionsByCode.put(operation.getCode(), (RuleCondition) operation);
			}
			if (operation instanceof RuleAction) {
				_actionsByCode.put(operation.getCode(), (RuleAction) operation);
			}
		}
	}

	@Override
	public Collection<RuleOperation> getRuleOperations() {
		return Collections.unmodifiableCollection(_ruleOperations);
	}

	@Override
	public void setRuleOperations(Collection<RuleOperation> ruleOperations) {
		_ruleOperations = new ArrayList<RuleOperation>(ruleOperations);
	}

	@Override
	public RuleCondition getRuleConditionByCode(String code) {
		// The null check is needed because ConcurrentHashMap.get throws on a null key.
		return code == null ? null : _conditionsByCode.get(code);
	}

	@Override
	public RuleAction getRuleActionByCode(String code) {
		return code == null ? null : _actionsByCode.get(code);
	}

	@Override
	public List<RuleCondition> getVisibleRuleConditions() {
		List<RuleCondition> visible = new ArrayList<RuleCondition>();
		// The result follows the map's iteration order, not the registration order.
		for (RuleCondition condition : _conditionsByCode.values()) {
			if (condition.isVisibleOnUi()) {
				visible.add(condition);
			}
		}
		return visible;
	}

	@Override
	public List<RuleAction> getVisibleRuleActions() {
		List<RuleAction> visible = new ArrayList<RuleAction>();
		for (RuleAction action : _actionsByCode.values()) {
			if (action.isVisibleOnUi()) {
				visible.add(action);
			}
		}
		return visible;
	}

	/**
	 * The logical operations (and/or) that join conditions.
	 */
	@Override
	public List<RuleOperation> getAllPredicates() {
		List<RuleOperation> predicates = new ArrayList<RuleOperation>();
		for (RuleOperation operation : _ruleOperations) {
			if (operation instanceof LogicalOperation) {
				predicates.add(operation);
			}
		}
		return predicates;
	}
}
