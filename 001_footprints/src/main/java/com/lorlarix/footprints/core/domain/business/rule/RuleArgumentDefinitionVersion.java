package com.lorlarix.footprints.core.domain.business.rule;

import com.lorlarix.footprints.core.domain.business.Definition;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.settings.commons.RuleCommonConfigurationSettings;
import com.lorlarix.footprints.infrastructure.utility.common.UuidUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

/**
 * Models the argument for the rule operation and the optional list of values that would be used as parameters for the
 * preceding action. Eg [set the priority] [criticality] the argument provides the field while the list of values (5
 * records in this case) would provide the values for the priority.
 */
public class RuleArgumentDefinitionVersion extends RuleOrderableDefinitionVersion {

  /**
   * Shares its value with RuleActionDefinitionVersion. The serial UID is checked per class, so the
   * two do not conflict.
   */
  private static final long serialVersionUID = 3670104127856818707L;

  /**
   * Empty constructor because is need in Hibernate
   */
  public RuleArgumentDefinitionVersion() {
  }

  /**
   * Constructor for creation RuleArgumentDefinitionVersion with additional fields definition
   *
   * @param definitionName {@link String}
   */
  public RuleArgumentDefinitionVersion(String definitionName) {
    // A null name throws NullPointerException, and a blank name fails the next check with
    // IllegalArgumentException.
    Validate.notNull(definitionName);

    String trimedDefinitionName = definitionName.trim();
    Validate.isTrue(trimedDefinitionName.length() > 0);

    Definition definition = new Definition();
    // The untrimmed name is stored. Trimming only serves the blank check.
    definition.setName(definitionName);
    definition.setDefinitionType(DefinitionType.RULE_ARGUMENT);
    // The definition and this version each get their own new UUID.
    definition.setGuid(UuidUtils.generateUuid());

    setDefinition(definition);

    setGuid(UuidUtils.generateUuid());
  }

  /**
   * Gets the RuleArgumentValueDefinitionVersion's associated with this RuleArgumentDefinitionVersion.
   *
   * @return Set of RuleArgumentValueDefinitionVersion which represent the association.
   */
  public Set<RuleArgumentValueDefinitionVersion> getRuleArgumentValueDefinitionVersions() {
    // Returns only children of type RuleArgumentValueDefinitionVersion.
    Set<RuleArgumentValueDefinitionVersion> ruleArgumentValueDefinitionVersions =
            findToDefinitionVersions(RuleArgumentValueDefinitionVersion.class);

    return ruleArgumentValueDefinitionVersions;
  }

  /**
   * Set for relations set between {@link RuleArgumentValueDefinitionVersion} and {@link RuleArgumentDefinitionVersion}
   * .
   * 
   * @see RuleArgumentDefinitionVersion#addRuleArgumentValueDefinitionVersions(Iterable)
   * @param values for relations
   */
  @SuppressWarnings("unused")
  private void setRuleArgumentValueDefinitionVersions(Set<RuleArgumentValueDefinitionVersion> values) {
    // Delegates to the add method, so values already associated are not cleared here.
    addRuleArgumentValueDefinitionVersions(values);
  }

  /**
   * Gets RuleArgumentValueDefinitionVersion and return their sorted by sequence List.
   *
   * @return List - sorted collection of {@link RuleArgumentValueDefinitionVersion} entities.
   */
  public List<RuleArgumentValueDefinitionVersion> getRuleArgumentValueDefinitionVersionSortedBySequence() {
    // Copies into a new list so sorting leaves the found set untouched. The order comes from the
    // natural ordering of RuleOrderableDefinitionVersion.
    List<RuleArgumentValueDefinitionVersion> arguments =
            new ArrayList<RuleArgumentValueDefinitionVersion>(getRuleArgumentValueDefinitionVersions());
    Collections.sort(arguments);

    return arguments;
  }

  /**
   * Adds an association to a RuleArgumentValueDefinitionVersion.
   *
   * @param ruleArgumentValueDefinitionVersion - the RuleArgumentValueDefinitionVersion to be communicated with.
   */
  public void addRuleArgumentValueDefinitionVersion(
          RuleArgumentValueDefinitionVersion ruleArgumentValueDefinitionVersion) {
    addChildDefinitionVersion(ruleArgumentValueDefinitionVersion);
  }

  /**
   * Adds multiple associations to RuleArgumentValueDefinitionVersion.
   *
   * @param ruleArgumentValueDefinitionVersions - the Iterable collection of RuleArgumentValueDefinitionVersion to be
   *        communicated with.
   */
  public void addRuleArgumentValueDefinitionVersions(
          Iterable<RuleArgumentValueDefinitionVersion> ruleArgumentValueDefinitionVersions) {
    // A null collection is a no-op rather than an error.
    if (ruleArgumentValueDefinitionVersions == null) {
      return;
    }

    for (RuleArgumentValueDefinitionVersion ruleArgumentValueDefinitionVersion : ruleArgumentValueDefinitionVersions) {
      addRuleArgumentValueDefinitionVersion(ruleArgumentValueDefinitionVersion);
    }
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
