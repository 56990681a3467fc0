/*
 * Combines child conditions with logical AND. toSql wraps the children's rendered text in
 * parentheses, joined by " && ", so nested AND conditions yield nested brackets. The list
 * constructor and setConditions both copy the given list, while getConditions exposes the internal
 * list. The add methods append to that internal list in place and return this for chaining. The
 * element mapping lets JAXB rebuild a tree of mixed condition types from XML.
 */
package com.lorlarix.footprints.core.search.query;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Performs logical AND on conditions.
 * 
 *         This is a composite condition.
 */
@XmlRootElement(name = "andQueryCondition")
public class AndQueryCondition extends PersistableQueryCondition implements QueryCondition {

	private static final long serialVersionUID = 7867204875219074538L;

	/**
	 * List of conditions. All conditions should be met to perform query.
	 */
	private List<PersistableQueryCondition> _conditions = new ArrayList<>();

	/**
	 * The wrapper element is andQueryConditionList, which differs from the advanced condition's
	 * wrapper, while each child element name maps to the same set of concrete classes; a new
	 * subclass needs an entry here too.
	 */
	@Override
	@XmlElementWrapper(name = "andQueryConditionList")
	@XmlElements(value = {
			@XmlElement(name = "advancedQueryCondition", type = AdvancedQueryCondition.class),
			@XmlElement(name = "advancedQueryConditionField", type = Field.class),
			@XmlElement(name = "advancedQueryConditionItem", type = Item.class),
			@XmlElement(name = "advancedQueryConditionOperation", type = Operation.class),
			@XmlElement(name = "operationFieldCondition", type = OperationFieldCondition.class),
			@XmlElement(name = "advancedQueryConditionValue", type = Value.class),
			@XmlElement(name = "andQueryCondition", type = AndQueryCondition.class),
			@XmlElement(name = "argumentValue", type = ArgumentValue.class),
			@XmlElement(name = "fieldQueryCondition", type = FieldQueryCondition.class),
			@XmlElement(name = "linkingCondition", type = LinkingCondition.class),
			@XmlElement(name = "notLinkedWith", type = NotLinkedWith.class),
			@XmlElement(name = "linkedWith", type = LinkedWith.class),
			@XmlElement(name = "orQueryCondition", type = OrQueryCondition.class),
			@XmlElement(name = "searchCriteriaCondition", type = SearchCriteriaCondition.class),
			@XmlElement(name = "searchCriteriaArgument", type = SearchCriteriaArgument.class),
			@XmlElement(name = "searchCriteriaArgumentValue", type = SearchCriteriaArgumentValue.class) })
	public List<PersistableQueryCondition> getConditions() {
		return _conditions;
	}

	public void setConditions(List<PersistableQueryCondition> conditions) {
		// Copies the argument, so later changes to the caller's list don't alter this condition.
		_conditions = Lists.newArrayList(conditions);
	}

	public AndQueryCondition() {
	}

	public AndQueryCondition(List<PersistableQueryCondition> conditions) {
		_conditions = Lists.newArrayList(conditions);
	}

	@Override
	public AndQueryCondition add(PersistableQueryCondition queryCondition) {
		_conditions.add(queryCondition);
		return this;
	}

	@Override
	public AndQueryCondition add(List<PersistableQueryCondition> queryConditions) {
		_conditions.addAll(queryConditions);
		return this;
	}

	@Override
	public String toSql() {
		// An empty list gives a placeholder. One child "x" gives "(x)", and children "x" and "y"
		// give "(x && y)".
		if (_conditions.isEmpty()) {
			return "[Empty condition]";
		}

		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("(");
		for (Iterator<PersistableQueryCondition> iterator = _conditions.iterator(); iterator.hasNext();) {
			PersistableQueryCondition condition = iterator.next();

			stringBuilder.append(condition.toSql());
			if (iterator.hasNext()) {
				stringBuilder.append(" && ");
			}
		}

		stringBuilder.append(")");
		return stringBuilder.toString();
	}

	/**
	 * Static factory equivalent to the copying list constructor.
	 */
	public static AndQueryCondition build(List<PersistableQueryCondition> conditions) {
		return new AndQueryCondition(conditions);
	}
}
