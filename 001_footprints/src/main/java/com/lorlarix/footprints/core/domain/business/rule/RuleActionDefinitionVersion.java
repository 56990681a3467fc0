package com.lorlarix.footprints.core.domain.business.rule;

import com.lorlarix.footprints.core.domain.business.Definition;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.settings.commons.RuleCommonConfigurationSettings;
import com.lorlarix.footprints.infrastructure.utility.common.UuidUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

/**
 * Encapsulates informations on the definition of a Rule action as used by the users of Footprints and not that inside
 * the Rules Engine. At this level the rule is no longer referenced by the rule engine base in interface definition but
 * via the definition name and data type. The agenda group and priority relating to this are found in profile items and
 * a list of methods arguments are provided from def item attributes.
 */
public class RuleActionDefinitionVersion extends RuleOrderableDefinitionVersion {

  /**
   * Shares its value with RuleArgumentDefinitionVersion. The serial UID is checked per class, so
   * the two do not conflict.
   */
  private static final long serialVersionUID = 3670104127856818707L;

  /**
   * Empty constructor because is need in Hibernate
   */
  public RuleActionDefinitionVersion() {
  }

  /**
   * Constructor for creation RuleActionDefinitionVersion with additional fields definition
   *
   * @param definitionName {@link String}
   */
  public RuleActionDefinitionVersion(String definitionName) {
    // A null name throws NullPointerException, and a blank name fails the next check with
    // IllegalArgumentException.
    Validate.notNull(definitionName);

    String trimedDefinitionName = definitionName.trim();
    Validate.isTrue(trimedDefinitionName.length() > 0);

    Definition definition = new Definition();
    // The untrimmed name is stored. Trimming only serves the blank check, so " x " keeps its
    // spaces.
    definition.setName(definitionName);
    definition.setDefinitionType(DefinitionType.RULE_ACTION);
    // The definition and this version each get their own new UUID.
    definition.setGuid(UuidUtils.generateUuid());

    setDefinition(definition);

    setGuid(UuidUtils.generateUuid());
  }

  public String getRuleOperation() {
    // Reads the ruleOperation key. It must match the key written by setRuleOperation.
    return getRequiredValue("ruleOperation", String.class);
  }

  /**
   * It is just virtual column which is only associated with AttributeDefinitionVersion.
   */
  public void setRuleOperation(String ruleOperation) {
    updateValue("ruleOperation", ruleOperation);
  }

  /**
   * Finds all RuleArgumentDefinitionVersion associations for this RuleActionDefinitionVersion entity.
   *
   * @return Set of RuleArgumentDefinitionVersion entities.
   */
  public Set<RuleArgumentDefinitionVersion> findRuleArgumentDefinitionVersions() {
    // Returns only children of type RuleArgumentDefinitionVersion. Conditions are read separately.
    Set<RuleArgumentDefinitionVersion> argumentDefinitionVersions =
            findToDefinitionVersions(RuleArgumentDefinitionVersion.class);

    return argumentDefinitionVersions;
  }

  /**
   * Finds all RuleArgumentDefinitionVersion children and RuleConditionDefinitionVersion children associations for this
   * RuleActionDefinitionVersion entity and return their sorted by sequence List.
   * 
   * @return List of {@link RuleOrderableDefinitionVersion} entities.
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public List<RuleOrderableDefinitionVersion> findRuleArgumentDefinitionVersionsSortedBySequence() {
    // A raw ArrayList lets argument and condition children share one list typed by their common
    // base class.
    List<RuleOrderableDefinitionVersion> arguments = new ArrayList(findRuleArgumentDefinitionVersions());
    arguments.addAll(getRuleConditionDefinitionVersions());

    // Sorts the fresh copy, so the found sets are left untouched. The order comes from the natural
    // ordering of RuleOrderableDefinitionVersion.
    Collections.sort(arguments);

    return arguments;
  }

  /**
   * Adds an association to a RuleArgumentDefinitionVersion.
   *
   * @param argumentDefinitionVersion - the RuleArgumentDefinitionVersion to be communicated with.
   */
  public void addRuleArgumentDefinitionVersion(RuleArgumentDefinitionVersion argumentDefinitionVersion) {
    // Arguments and conditions go through the same child method. findToDefinitionVersions
    // separates them by class when reading.
    addChildDefinitionVersion(argumentDefinitionVersion);
  }

  /**
   * Adds multiple associations to RuleArgumentDefinitionVersion.
   *
   * @param argumentDefinitionVersions - the Iterable collection of RuleArgumentDefinitionVersion to be communicated
   *        with.
   */
  public void addRuleArgumentDefinitionVersions(Iterable<RuleArgumentDefinitionVersion> argumentDefinitionVersions) {
    // A null collection is a no-op rather than an error.
    if (argumentDefinitionVersions == null) {
      return;
    }

    for (RuleArgumentDefinitionVersion argumentDefinitionVersion : argumentDefinitionVersions) {
      addRuleArgumentDefinitionVersion(argumentDefinitionVersion);
    }
  }

  public Set<RuleConditionDefinitionVersion> getRuleConditionDefinitionVersions() {
    // Despite the variable name, this set holds condition children only.
    Set<RuleConditionDefinitionVersion> argumentDefinitionVersions =
            findToDefinitionVersions(RuleConditionDefinitionVersion.class);

    return argumentDefinitionVersions;
  }

  /**
   * Set for relations set between {@link RuleActionDefinitionVersion} and {@link RuleConditionDefinitionVersion}.
   * 
   * @see RuleActionDefinitionVersion#addRuleConditionDefinitionVersions(Iterable)
   * @param conditionDefinitionVersions for relations
   */
  @SuppressWarnings("unused")
  private void setRuleConditionDefinitionVersions(Set<RuleConditionDefinitionVersion> conditionDefinitionVersions) {
    // Delegates to the add method, so nothing here clears associations that already exist.
    addRuleConditionDefinitionVersions(conditionDefinitionVersions);
  }

  /**
   * Adds an association to a RuleConditionDefinitionVersion.
   *
   * @param conditionDefinitionVersion - the RuleConditionDefinitionVersion to be communicated with.
   */
  public void addRuleConditionDefinitionVersion(RuleConditionDefinitionVersion conditionDefinitionVersion) {
    addChildDefinitionVersion(conditionDefinitionVersion);
  }

  /**
   * Adds multiple associations to RuleConditionDefinitionVersion.
   *
   * @param conditionDefinitionVersions - the Iterable collection of RuleConditionDefinitionVersion to be communicated
   *        with.
   */
  public void addRuleConditionDefinitionVersions(Iterable<RuleConditionDefinitionVersion> conditionDefinitionVersions) {
    // A null collection is a no-op rather than an error.
    if (conditionDefinitionVersions == null) {
      return;
    }

    for (RuleConditionDefinitionVersion conditionDefinitionVersion : conditionDefinitionVersions) {
      addRuleConditionDefinitionVersion(conditionDefinitionVersion);
    }
  }

  public RuleDefinitionVersion findParentRuleDefinitionVersion() {
    // Climbs parent links until the first RuleDefinitionVersion, skipping other kinds of
    // definition version in between.
    for (DefinitionVersion parent = getParentDefinitionVersion(); parent != null; parent =
            parent.getParentDefinitionVersion()) {
      if (parent instanceof RuleDefinitionVersion) {
        return (RuleDefinitionVersion) parent;
      }
    }

    // Reaching the top without a rule ancestor throws instead of returning null.
    throw new IllegalStateException("No parent RuleDefinitionVersion found in definition version graph");
  }

  /**
   * Settings for this version are keyed by RuleCommonConfigurationSettings.
   */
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
