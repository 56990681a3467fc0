package com.lorlarix.footprints.core.domain.business.rule;

import com.lorlarix.footprints.core.domain.business.Definition;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.settings.commons.RuleCommonConfigurationSettings;
import com.lorlarix.footprints.infrastructure.utility.common.UuidUtils;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

/**
 * Represents a list of RuleArgumentValue entities.  Used to create a list of argument values that can be chosen by the
 * user when creating a rule.  Can be a single value or a list of values.  Essentially a condition.
 */
public class RuleArgumentValueDefinitionVersion extends RuleOrderableDefinitionVersion {

  private static final long serialVersionUID = 2048451137913209500L;

  /**
   * Empty constructor because is need in Hibernate
   */
  public RuleArgumentValueDefinitionVersion() {
  }

  /**
   * Constructor for creation RuleArgumentValueDefinitionVersion with additional fields definition
   *
   * @param definitionName {@link String}
   */
  public RuleArgumentValueDefinitionVersion(String definitionName) {
    // A null name throws NullPointerException, and a blank name fails the next check with
    // IllegalArgumentException.
    Validate.notNull(definitionName);

    String trimedDefinitionName = definitionName.trim();
    Validate.isTrue(trimedDefinitionName.length() > 0);

    Definition definition = new Definition();
    // The untrimmed name is stored. Trimming only serves the blank check.
    definition.setName(definitionName);
    definition.setDefinitionType(DefinitionType.RULE_ARGUMENT_VALUE);
    // The definition and this version each get their own new UUID.
    definition.setGuid(UuidUtils.generateUuid());

    setDefinition(definition);

    setGuid(UuidUtils.generateUuid());
  }

  public String getValue() {
    // Uses getValue, not the getRequiredValue call in the action class. The key must match the one
    // setValue writes.
    return getValue("ruleOperationArgument", String.class);
  }

  /**
   * It is just virtual column which is only associated with AttributeDefinitionVersion.
   */
  public void setValue(String value) {
    updateValue("ruleOperationArgument", value);
  }

  /**
   * This is virtual field.
   */
  public PredicateType getPredicateType() {
    // Stored under rulePredicateType, the same key setPredicateType writes.
    return getValue("rulePredicateType", PredicateType.class);
  }

  /**
   * This is virtual field.
   */
  public void setPredicateType(PredicateType predicateType) {
    updateValue("rulePredicateType", predicateType);
  }

  @Override
  public Class<RuleCommonConfigurationSettings> getSettingKeyClass() {
    return RuleCommonConfigurationSettings.class;
  }

  @Override
  public String toString() {
    ReflectionToStringBuilder builder = new ReflectionToStringBuilder(this);

    return builder.toString();
  }

}
