package com.lorlarix.footprints.core.domain.business.rule;

import com.lorlarix.footprints.core.domain.business.Definition;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.WorkflowDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.settings.RuleConfigurationSettings;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.rule.RuleSpecification;
import com.lorlarix.footprints.core.rule.operation.RuleActionGroup;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.infrastructure.utility.common.UuidUtils;

import java.math.BigInteger;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.joda.time.DateTime;

/**
 * Class that represents a definition version of a business rule definition.
 */
public class RuleDefinitionVersion extends RuleOrderableDefinitionVersion implements RuleSpecification {

  /** The label for the external name. */
  @TranslatableSpecification(namespace = TranslationNamespace.TEXT_VALIDATION, element = "Business Rule Name", usageType = StringUsageType.LABEL)
  public static final String RULE_EXTERNAL_NAME_LABEL = "Business Rule Name";

  /** long serialVersionUID. Used for serialization. */
  private static final long serialVersionUID = 3670104127856818707L;

  public RuleDefinitionVersion() {
  }

  /**
   * Constructs an instance with the specified definition name.
   * The definition is created with the specified name and assigned the
   * type RULE.
   * @param definitionName The name of the definition. The name must not be
   *          {@code null} or empty.
   */
  public RuleDefinitionVersion(String definitionName) {
    // Null raises NullPointerException; a blank name fails the trimmed check with
    // IllegalArgumentException.
    Validate.notNull(definitionName);
    String trimedDefinitionName = definitionName.trim();
    Validate.isTrue(trimedDefinitionName.length() > 0);
    Definition definition = new Definition();
    // Stored untrimmed. The type RULE is what separates this definition from a RULE_CONDITION one
    // built the same way.
    definition.setName(definitionName);
    definition.setDefinitionType(DefinitionType.RULE);
    definition.setGuid(UuidUtils.generateUuid());
    setDefinition(definition);
    setGuid(UuidUtils.generateUuid());
  }

  /**
   * {@inheritDoc}
   */
  public Long getFireOnCopyMoveOption() {
    // Each getter and setter pair here shares one string key; changing the key on one side only
    // would leave values written and read under different keys.
    return getValue("optionForTriggerRuleOnCopyMove", Long.class);
  }

  /**
   * Set the id of an element in the {@link RuleCreatedViaCopyMoveTriggerOption}
   * enumeration, which represents the condition that must be true in order
   * to cause the rule to be triggered while the parent record is being created
   * via copy/move.
   */
  public void setFireOnCopyMoveOption(Long optionId) {
    // Stored as a Long, while RuleCreatedViaCopyMoveTriggerOption ids are Integer; convert with
    // intValue before calling getOptionById.
    updateValue("optionForTriggerRuleOnCopyMove", optionId);
  }

  public Long getFireOnCopyOption() {
    // Copy and move each have their own key, separate from the combined copy/move option above.
    return getValue("optionForTriggerRuleOnCopy", Long.class);
  }

  public void setFireOnCopyOption(Long optionId) {
    updateValue("optionForTriggerRuleOnCopy", optionId);
  }

  public Long getFireOnMoveOption() {
    return getValue("optionForTriggerRuleOnMove", Long.class);
  }

  public void setFireOnMoveOption(Long optionId) {
    updateValue("optionForTriggerRuleOnMove", optionId);
  }

  public Long getFireTimeBasedOption() {
    return getValue("optionForTriggerRuleTimeBased", Long.class);
  }

  public void setFireTimeBasedOption(Long optionId) {
    updateValue("optionForTriggerRuleTimeBased", optionId);
  }

  public void setTimeBasedOptionMinute(String value) {
    // The time-based parts are kept as strings and stored as given, without parsing or range
    // checks here.
    updateValue("optionForTriggerRuleTimeBasedMinute", value);
  }

  public String getTimeBasedOptionMinute() {
    return getValue("optionForTriggerRuleTimeBasedMinute", String.class);
  }

  public void setTimeBasedOptionHour(String value) {
    updateValue("optionForTriggerRuleTimeBasedHour", value);
  }

  public String getTimeBasedOptionHour() {
    return getValue("optionForTriggerRuleTimeBasedHour", String.class);
  }

  public void setTimeBasedOptionDay(String value) {
    updateValue("optionForTriggerRuleTimeBasedDay", value);
  }

  public String getTimeBasedOptionDay() {
    return getValue("optionForTriggerRuleTimeBasedDay", String.class);
  }

  public void setTimeBasedOptionWeek(String value) {
    updateValue("optionForTriggerRuleTimeBasedWeek", value);
  }

  public String getTimeBasedOptionWeek() {
    return getValue("optionForTriggerRuleTimeBasedWeek", String.class);
  }

  public void setTimeBasedOptionMonth(String value) {
    updateValue("optionForTriggerRuleTimeBasedMonth", value);
  }

  public String getTimeBasedOptionMonth() {
    return getValue("optionForTriggerRuleTimeBasedMonth", String.class);
  }

  /**
   * {@inheritDoc}
   */
  public Long getFireOnLinkedItemCreatedRelationTypeOption() {
    // Linked-item triggers keep relation type and relation side as separate values for each of
    // created, updated and deleted.
    return getValue("optionForTriggerRuleLinkedItemCreatedRelationType", Long.class);
  }

  /**
   * Sets value of on linked item created relation type property.
   */
  public void setFireOnLinkedItemCreatedRelationTypeOption(Long optionId) {
    updateValue("optionForTriggerRuleLinkedItemCreatedRelationType", optionId);
  }

  /**
   * {@inheritDoc}
   */
  public Long getFireOnLinkedItemCreatedRelationSideOption() {
    return getValue("optionForTriggerRuleLinkedItemCreatedRelationSide", Long.class);
  }

  /**
   * Set value of on linked item created relation side property.
   */
  public void setFireOnLinkedItemCreatedRelationSideOption(Long optionId) {
    updateValue("optionForTriggerRuleLinkedItemCreatedRelationSide", optionId);
  }

  /**
   * Gets value of on linked item updated relation type property.
   */
  public Long getFireOnLinkedItemUpdatedRelationTypeOption() {
    return getValue("optionForTriggerRuleLinkedItemUpdatedRelationType", Long.class);
  }

  /**
   * Set value of on linked item updated relation type property.
   */
  public void setFireOnLinkedItemUpdatedRelationTypeOption(Long optionId) {
    updateValue("optionForTriggerRuleLinkedItemUpdatedRelationType", optionId);
  }

  /**
   * Gets value of on linked item updated relation side property.
   */
  public Long getFireOnLinkedItemUpdatedRelationSideOption() {
    return getValue("optionForTriggerRuleLinkedItemUpdatedRelationSide", Long.class);
  }

  /**
   * Set value of on linked item updated relation side property.
   */
  public void setFireOnLinkedItemUpdatedRelationSideOption(Long optionId) {
    updateValue("optionForTriggerRuleLinkedItemUpdatedRelationSide", optionId);
  }

  /**
   * Gets value of on linked item deleted relation type property.
   */
  public Long getFireOnLinkedItemDeletedRelationTypeOption() {
    return getValue("optionForTriggerRuleLinkedItemDeletedRelationType", Long.class);
  }

  /**
   * Set value of on linked item deleted relation type property.
   */
  public void setFireOnLinkedItemDeletedRelationTypeOption(Long optionId) {
    updateValue("optionForTriggerRuleLinkedItemDeletedRelationType", optionId);
  }

  /**
   * Gets value of on linked item deleted relation side property.
   */
  public Long getFireOnLinkedItemDeletedRelationSideOption() {
    return getValue("optionForTriggerRuleLinkedItemDeletedRelationSide", Long.class);
  }

  /**
   * Sets value of on linked item deleted relation side property.
   */
  public void setFireOnLinkedItemDeletedRelationSideOption(Long optionId) {
    updateValue("optionForTriggerRuleLinkedItemDeletedRelationSide", optionId);
  }

  /**
   * Gets whether or not this is an enabled rule.
   */
  public Boolean getEnabled() {
    return getValue("isEnabled", Boolean.class);
  }

  /**
   * Sets whether or not this is an enabled rule.
   */
  public void setEnabled(Boolean isEnabled) {
    updateValue("isEnabled", isEnabled);
  }

  /**
   * Get rule type.
   * @return rule type
   */
  public RuleActionGroup getRuleType() {
    return getValue("ruleType", RuleActionGroup.class);
  }

  /**
   * Save new rule type.
   * @param ruleType rule type
   */
  public void setRuleType(RuleActionGroup ruleType) {
    updateValue("ruleType", ruleType);
  }

  /**
   * Get schedule type.
   * @return schedule type
   */
  public String getScheduleType() {
    return getValue("ruleScheduleType", String.class);
  }

  /**
   * Save new schedule type.
   * @param ruleScheduleType schedule type
   */
  public void setScheduleType(String ruleScheduleType) {
    updateValue("ruleScheduleType", ruleScheduleType);
  }

  /**
   * Get workflowguid.
   * @return workflowguid
   */
  public String getWorkflowGuid() {
    return getValue("workflowGuid", String.class);
  }

  /**
   * Save new workflowguid.
   * @param workflowGuid workflowguid
   */
  public void setWorkflowGuid(String workflowGuid) {
    updateValue("workflowGuid", workflowGuid);
  }

  /**
   * Get approvaltype.
   * @return approvaltype
   */
  public String getApprovalType() {
    return getValue("approvalType", String.class);
  }

  /**
   * Save new approvaltype.
   * @param approvalType approvaltype
   */
  public void setApprovalType(String approvalType) {
    updateValue("approvalType", approvalType);
  }

  /**
   * Get associated node.
   * @return associated node
   */
  public String getAssociatedNode() {
    return getValue("associatedNode", String.class);
  }

  /**
   * Save new associated node.
   * @param associatedNode associated node
   */
  public void setAssociatedNode(String associatedNode) {
    updateValue("associatedNode", associatedNode);
  }

  /**
   * Get the dateTime a rule was last updated at.
   * @return the datetime a rule was last updated at
   */
  public DateTime getUpdatedOn() {
    return getValue("ruleUpdatedOn", DateTime.class);
  }

  /**
   * Set the dateTime a rule was last updated at.
   * @param updatedOn the datetime a rule was last updated at
   */
  public void setUpdatedOn(DateTime updatedOn) {
    updateValue("ruleUpdatedOn", updatedOn);
  }

  /**
   * Get the Id of a user that is last updated a rule.
   * @return identifier of a user
   */
  public Long getUpdatedBy() {
    return getValue("ruleUpdatedBy", Long.class);
  }

  /**
   * Set the Id of a user that is last updated a rule.
   * @param updatedById identifier of a user
   */
  public void setUpdatedBy(Long updatedById) {
    updateValue("ruleUpdatedBy", updatedById);
  }

  /**
   * Gets the binary bitset representation of this rule's
   * triggers; see also getTriggers().
   * @return the binary bitset of all triggers for this rule
   */
  private Long getTriggerBitset() {
    // Same "triggers" key that setTriggers encodes and getTriggers decodes.
    return getRequiredValue("triggers", Long.class);
  }

  /**
   * Sets the binary bitset representation of this rule's
   * triggers.
   * @param triggerBitset the binary bitset of all triggers for this rule
   */
  @SuppressWarnings("unused")
  private void setTriggerBitset(final Long triggerBitset) {
    updateValue("triggers", triggerBitset);
  }

  /**
   * @param triggers the new triggers
   */
  public void setTriggers(final Collection<RuleTrigger> triggers) {
    // A null collection raises NullPointerException; an empty one stores 0, which reads back as no
    // triggers.
    Validate.notNull(triggers);
    BigInteger triggersBitset = new BigInteger("0");
    for (RuleTrigger trigger : triggers) {
      // Each trigger id sets the bit at that index, so a repeated trigger sets the same bit once.
      // Example: ids 0 and 3 give 1 + 8 = 9.
      triggersBitset = triggersBitset.setBit(trigger.getId());
    }
    // longValue keeps only the low 64 bits, so only ids 0 to 63 fit in the stored Long.
    updateValue("triggers", triggersBitset.longValue());
  }

  /** {@inheritDoc} */
  public Set<RuleTrigger> getTriggers()  {
    Long value = getRequiredValue("triggers", Long.class);
    // Rebuilt from the decimal string so the BigInteger bit operations below can run on the stored
    // value.
    BigInteger triggersBitset = new BigInteger(value.toString());
    Set<RuleTrigger> triggers = new HashSet<RuleTrigger>();
    // Takes the lowest set bit until none remain: 9 yields id 0 and leaves 8, then yields id 3 and
    // leaves 0, and the loop stops. A stored 0 returns an empty set.
    while (triggersBitset.getLowestSetBit() != -1) {
      int bitIdx = triggersBitset.getLowestSetBit();
      triggersBitset = triggersBitset.clearBit(bitIdx);
      // Bit indexes map back through RuleTrigger.getRuleTriggerById, so they must be the same ids
      // setTriggers wrote.
      triggers.add(RuleTrigger.getRuleTriggerById(bitIdx));
    }
    return triggers;
  }

  /**
   * {@inheritDoc}
   */
  public Set<RuleConditionDefinitionVersion> findRuleConditionDefinitionVersions() {
    return findToDefinitionVersions(RuleConditionDefinitionVersion.class);
  }

  /**
   * Adds the specified business rule condition definition version as a
   * child definition version of this business rule definition version.
   * @param businessRuleConditionDefinitionVersion
   *          The business rule condition definition version to be
   *          added as a child; must not be {@code null}.
   */
  public void addRuleConditionDefinitionVersion(RuleConditionDefinitionVersion businessRuleConditionDefinitionVersion) {
    // Conditions and actions are both added as plain children; they are told apart only by the
    // class passed to findToDefinitionVersions.
    addChildDefinitionVersion(businessRuleConditionDefinitionVersion);
  }

  /**
   * Adds the specified collection of business rule condition definition
   * versions as child definition versions of this business rule definition
   * version.
   * @param businessRuleConditionDefinitionVersions
   *          The business rule condition definition versions to
   *          be added as a children; may be null.
   */
  public void addRuleConditionDefinitionVersions(Iterable<RuleConditionDefinitionVersion> businessRuleConditionDefinitionVersions) {
    // Null means nothing to add; an empty iterable is likewise a no-op.
    if (businessRuleConditionDefinitionVersions == null) {
      return;
    }
    for (RuleConditionDefinitionVersion businessRuleConditionDefinitionVersion : businessRuleConditionDefinitionVersions) {
      addRuleConditionDefinitionVersion(businessRuleConditionDefinitionVersion);
    }
  }

  /**
   * {@inheritDoc}
   */
  public Set<RuleActionDefinitionVersion> findRuleActionDefinitionVersions() {
    return findToDefinitionVersions(RuleActionDefinitionVersion.class);
  }

  /**
   * Adds the specified business rule action definition version as a
   * child definition version of this business rule definition version.
   * @param businessRuleActionDefinitionVersion
   *          The business rule action definition version to be
   *          added as a child; must not be {@code null}.
   */
  public void addRuleActionDefinitionVersion(RuleActionDefinitionVersion businessRuleActionDefinitionVersion) {
    addChildDefinitionVersion(businessRuleActionDefinitionVersion);
  }

  /**
   * Adds the specified collection of business rule action definition
   * versions as child definition versions of this business rule definition
   * version.
   * @param businessRuleActionDefinitionVersions
   *          The business rule action definition versions to
   *          be added as a children; may be null.
   */
  public void addRuleActionDefinitionVersions(Iterable<RuleActionDefinitionVersion> businessRuleActionDefinitionVersions) {
    // Null means nothing to add; an empty iterable is likewise a no-op.
    if (businessRuleActionDefinitionVersions == null) {
      return;
    }
    for (RuleActionDefinitionVersion businessRuleActionDefinitionVersion : businessRuleActionDefinitionVersions) {
      addRuleActionDefinitionVersion(businessRuleActionDefinitionVersion);
    }
  }

  /**
   * Returns the item definition version this rule belongs to, either directly
   * or through the field owning its parent workflow.
   */
  public ItemDefinitionVersion getParentItemDefinitionVersion() {
    // The parent is either the item itself or a workflow whose own parent is a field of that item.
    DefinitionVersion definitionVersion = getParentDefinitionVersion();
    if (definitionVersion instanceof ItemDefinitionVersion) {
      return (ItemDefinitionVersion) definitionVersion;
    }
    if (definitionVersion instanceof WorkflowDefinitionVersion) {
      // A workflow whose parent is not a field raises ClassCastException; a null field raises
      // NullPointerException on the next line.
      FieldDefinitionVersion field = (FieldDefinitionVersion) definitionVersion.getParentDefinitionVersion();
      return field.getParentItemDefinitionVersion();
    }
    // Reached when there is no parent or it is neither an item nor a workflow; instanceof is false
    // for null.
    throw new IllegalStateException("No valid parent found for RuleDefinitionVersion");
  }

  /** {@inheritDoc} */
  @Override
  public Class<RuleConfigurationSettings> getSettingKeyClass() {
    return RuleConfigurationSettings.class;
  }

  @Override
  public Long getItemDefinitionId() {
    // Raises the same exceptions as getParentItemDefinitionVersion when the rule is not placed
    // under an item.
    return getParentItemDefinitionVersion().getDefinition().getId();
  }

  @Override
  public String toString() {
    ReflectionToStringBuilder builder = new ReflectionToStringBuilder(this);
    return builder.toString();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isValidationRequired() {
    return true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getExternalNameLabel() {
    return RULE_EXTERNAL_NAME_LABEL;
  }
}
