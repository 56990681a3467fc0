/*
 * Holds an ordered list of child conditions that JAXB can read and write as a mix of element
 * types. Its toSql renders them by calling each child's toSql and joining the results with
 * newlines. The list is shared: getConditions returns it directly, and setConditions stores the
 * given list without copying, so changes made through either path are seen by this object. add
 * replaces a null or empty list before appending.
 */
package com.lorlarix.footprints.core.search.query;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.collections4.CollectionUtils;

@XmlRootElement(name = "advancedQueryCondition")
public class AdvancedQueryCondition extends PersistableQueryCondition {

  private static final long serialVersionUID = -7033502530984861929L;

  /**
   * list of conditions.
   */
  private List<PersistableQueryCondition> _conditions = new ArrayList<>();

  /**
   * Each element name inside the advancedQueryConditionList wrapper selects the concrete class
   * JAXB creates for that child, so a new condition subclass must be listed here before it can be
   * read from XML.
   */
  @XmlElementWrapper(name = "advancedQueryConditionList")
  @XmlElements(value = { @XmlElement(name = "advancedQueryCondition", type = AdvancedQueryCondition.class),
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
    _conditions = conditions;
  }

  @Override
  public String toSql() {
    // Null and empty lists both give a fixed placeholder rather than an empty string. For children
    // rendering "a" and "b" the result is "a\nb", with no brackets and no trailing newline.
    if (_conditions == null || _conditions.isEmpty()) {
      return "[Empty condition]";
    }

    final StringBuilder stringBuilder = new StringBuilder();
    for (Iterator<PersistableQueryCondition> iterator = _conditions.iterator(); iterator.hasNext();) {
      PersistableQueryCondition condition = iterator.next();

      stringBuilder.append(condition.toSql());
      if (iterator.hasNext()) {
        stringBuilder.append("\n");
      }
    }

    return stringBuilder.toString();
  }

  public void add(PersistableQueryCondition condition) {
    // A null list, which setConditions may leave, is replaced so the append can't fail. An empty
    // list is replaced too, so a caller still holding that empty list won't see the new entry.
    if (CollectionUtils.isEmpty(_conditions)) {
      _conditions = new ArrayList<>();
    }

    _conditions.add(condition);
  }
}
