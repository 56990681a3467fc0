/*
 * Wraps a rule condition or action definition version, together with its registered RuleOperation
 * and item definition version, as the RuleOperationMetadata that operations read when they
 * generate rule text. The constructor copies the argument definitions in sequence order into
 * Argument wrappers, and each Argument copies its value definitions in sequence order into Value
 * wrappers. The lists then change only by what the add methods append, while each Value reads its
 * definition on every call.
 */
package com.lorlarix.footprints.core.rule;

import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.PredicateType;
import com.lorlarix.footprints.core.domain.business.rule.RuleActionDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleArgumentDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleArgumentValueDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleConditionDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleOrderableDefinitionVersion;
import com.lorlarix.footprints.core.rule.operation.RuleOperation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;

/**
 * The metadata of a rule condition or action as its definition version keeps it: the operation of
 * its code, its arguments in order, each with its values in order.
 */
public class DefinitionRuleOperationMetadata implements RuleOperationMetadata {

	/**
	 * Typed as RuleActionDefinitionVersion, yet callers also pass condition versions, so
	 * RuleConditionDefinitionVersion is a subtype of it.
	 */
	private final RuleActionDefinitionVersion _definitionVersion;
	private final RuleOperation _ruleOperation;
	private final ItemDefinitionVersion _itemDefinitionVersion;
	private final List<RuleOperationArgumentMetadata> _arguments = new ArrayList<RuleOperationArgumentMetadata>();

	public DefinitionRuleOperationMetadata(RuleActionDefinitionVersion definitionVersion, RuleOperation ruleOperation,
			ItemDefinitionVersion itemDefinitionVersion) {
		_definitionVersion = definitionVersion;
		_ruleOperation = ruleOperation;
		_itemDefinitionVersion = itemDefinitionVersion;
		for (RuleOrderableDefinitionVersion argument : definitionVersion.findRuleArgumentDefinitionVersionsSortedBySequence()) {
			// Each sorted argument must be a RuleArgumentDefinitionVersion, or the cast throws
			// ClassCastException.
			_arguments.add(new Argument((RuleArgumentDefinitionVersion) argument));
		}
	}

	@Override
	public RuleOperation getRuleOperation() {
		return _ruleOperation;
	}

	@Override
	public List<RuleOperationArgumentMetadata> getArguments() {
		// Returns the live list, so a caller's changes show in every later read.
		return _arguments;
	}

	@Override
	public void addRuleOperationArgument(RuleOperationArgumentMetadata argument) {
		// Appended at the end without sorting, so added arguments follow the definition's
		// arguments whatever their sequence.
		_arguments.add(argument);
	}

	@Override
	public void addRuleOperationArguments(List<RuleOperationArgumentMetadata> arguments) {
		_arguments.addAll(arguments);
	}

	@Override
	public Long getSequence() {
		return _definitionVersion.getSequence();
	}

	@Override
	public Long getOperationDefinitionVersionId() {
		return _definitionVersion.getId();
	}

	@Override
	public ItemDefinitionVersion getItemDefinitionVersion() {
		return _itemDefinitionVersion;
	}

	@Override
	public RuleActionDefinitionVersion getRuleConditionOrActionDefinitionVersion() {
		return _definitionVersion;
	}

	@Override
	public int compareTo(RuleOperationMetadata other) {
		// ObjectUtils.compare puts a null sequence before any number: sequences null, 2 and 1 sort
		// as null, 1, 2.
		return ObjectUtils.compare(getSequence(), other.getSequence());
	}

	/**
	 * The nested conditions of a logical condition, in order.
	 */
	public List<RuleConditionDefinitionVersion> getNestedConditions() {
		// Sorts a copy by the conditions' natural order, so the definition's list keeps its order;
		// each call builds a new list.
		List<RuleConditionDefinitionVersion> nested = new ArrayList<RuleConditionDefinitionVersion>(_definitionVersion.getRuleConditionDefinitionVersions());
		Collections.sort(nested);
		return nested;
	}

	private static final class Argument implements RuleOperationArgumentMetadata {
		private final RuleArgumentDefinitionVersion _argument;
		private final List<RuleOperationArgumentValueMetadata> _values = new ArrayList<RuleOperationArgumentValueMetadata>();

		Argument(RuleArgumentDefinitionVersion argument) {
			_argument = argument;
			// Kept in sequence order, so the first value here has the lowest sequence and is the
			// one DefaultRuleSpecificationTransformer passes to the operation.
			for (RuleArgumentValueDefinitionVersion value : argument.getRuleArgumentValueDefinitionVersionSortedBySequence()) {
				_values.add(new Value(value));
			}
		}

		@Override
		public List<RuleOperationArgumentValueMetadata> getValues() {
			return _values;
		}

		@Override
		public void addValue(RuleOperationArgumentValueMetadata value) {
			_values.add(value);
		}

		@Override
		public void addValues(List<RuleOperationArgumentValueMetadata> values) {
			_values.addAll(values);
		}

		@Override
		public Long getSequence() {
			return _argument.getSequence();
		}

		@Override
		public int compareTo(RuleOperationArgumentMetadata other) {
			return ObjectUtils.compare(getSequence(), other.getSequence());
		}
	}

	private static final class Value implements RuleOperationArgumentValueMetadata {
		private final RuleArgumentValueDefinitionVersion _value;

		Value(RuleArgumentValueDefinitionVersion value) {
			_value = value;
		}

		@Override
		public Object getValue() {
			// Reads through to the definition value on each call, so later changes to it show
			// here.
			return _value.getValue();
		}

		@Override
		public PredicateType getPredicateType() {
			return _value.getPredicateType();
		}

		@Override
		public Long getSequence() {
			return _value.getSequence();
		}

		@Override
		public int compareTo(RuleOperationArgumentValueMetadata other) {
			return ObjectUtils.compare(getSequence(), other.getSequence());
		}
	}
}
