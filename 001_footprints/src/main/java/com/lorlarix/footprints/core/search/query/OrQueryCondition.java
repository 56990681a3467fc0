/*
 * An ordered list of conditions joined by OR. The constructor and setConditions copy the caller's
 * list into a new ArrayList, while getConditions and the add methods work on the live internal
 * list. toSql asks each child for its own toSql, so nested groups render recursively. The JAXB
 * annotations on getConditions map each element name to a concrete condition class, so a mixed
 * list of condition types can be written to and read from XML.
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
 * Collection of queries used in tandem with OR junction
 *
 */
@XmlRootElement(name = "orQueryCondition")
public class OrQueryCondition extends PersistableQueryCondition implements QueryCondition {

    private static final long serialVersionUID = -1413825107185129453L;
    private List<PersistableQueryCondition> _conditions = new ArrayList<>();

    /**
     * JAXB can only rebuild list entries whose element name appears here, so a new condition
     * subclass that must go through XML needs its own entry.
     */
    @Override
    @XmlElementWrapper(name = "orQueryConditionList")
    @XmlElements({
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
        @XmlElement(name = "searchCriteriaArgumentValue", type = SearchCriteriaArgumentValue.class)
    })
    public List<PersistableQueryCondition> getConditions() {
        return _conditions;
    }

    /**
     * The copy keeps later changes to the caller's list from reaching this condition.
     */
    public void setConditions(List<PersistableQueryCondition> conditions) {
        this._conditions = Lists.newArrayList(conditions);
    }

    public OrQueryCondition() {

    }

    public OrQueryCondition(List<PersistableQueryCondition> conditions) {
        this._conditions = Lists.newArrayList(conditions);
    }

    /**
     * Appends, duplicates included, and returns this so calls can be chained.
     */
    @Override
    public OrQueryCondition add(PersistableQueryCondition queryCondition) {
        this._conditions.add(queryCondition);
        return this;
    }

    @Override
    public OrQueryCondition add(List<PersistableQueryCondition> queryConditions) {
        this._conditions.addAll(queryConditions);
        return this;
    }

    /**
     * Example: A and B render as "(A || B)", a single condition as "(A)", and a nested group gives
     * "((A || B) || C)".
     */
    @Override
    public String toSql() {
        if (_conditions.isEmpty()) {
            return "[Empty condition]";
        }

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("(");
        Iterator<PersistableQueryCondition> iterator = _conditions.iterator();
        while (iterator.hasNext()) {
            PersistableQueryCondition condition = iterator.next();
            stringBuilder.append(condition.toSql());
            if (iterator.hasNext()) {
                stringBuilder.append(" || ");
            }
        }

        stringBuilder.append(")");
        return stringBuilder.toString();
    }

    public static OrQueryCondition build(List<PersistableQueryCondition> conditions) {
        return new OrQueryCondition(conditions);
    }
}
