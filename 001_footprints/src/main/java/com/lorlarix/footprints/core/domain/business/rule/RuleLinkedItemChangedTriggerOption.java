package com.lorlarix.footprints.core.domain.business.rule;

import com.lorlarix.footprints.core.translation.EnumTranslationId;
import com.lorlarix.footprints.core.translation.TranslatableEnum;

/**
 * Enumeration that lists all possible settings for "Fire on Linked Item" trigger.
 */
public enum RuleLinkedItemChangedTriggerOption implements TranslatableEnum, RecursiveDisplayableEnumeration {

  /**
   * The two strings after the display name become the sub-menu elements through the varargs
   * constructor.
   */
  @EnumTranslationId("rules.rulelinkeditemchangedtriggeroption.relation")
  RELATION(0, "Relation", "Relation pattern", "Relation side");

  static {
    IndexedEnumerationHelper.checkForDuplicates(RuleTimeBasedTriggerOption.class);
  }

  private final String _displayName;
  private final Object[] _subMenuElements;
  private final Integer _id;

  /**
   * Constructs an instance with the specified id, display name and
   * array of sub menu elements.
   */
  private RuleLinkedItemChangedTriggerOption(Integer id, String displayName, Object... subMenuElements) {
    _id = id;
    _displayName = displayName;
    // The varargs array is kept as passed, and getSubMenuElements returns that same array, so a
    // change to it is seen by every caller.
    _subMenuElements = subMenuElements;
  }

  /** {@inheritDoc} */
  @Override
  public Object[] getSubMenuElements() {
    return _subMenuElements;
  }

  /**
   * Returns the enum whose id matches the specified one.
   * @param ruleOptionId matching id
   * @return the enum whose id matches the specified one
   * @throws IllegalStateException if no matching enum was found
   */
  public static RuleLinkedItemChangedTriggerOption getOptionById(final Integer ruleOptionId) {
    // Null raises IllegalArgumentException; an id with no match raises IllegalStateException.
    if (ruleOptionId == null) {
      throw new IllegalArgumentException("RuleLinkedItemChangedTriggerOption's id must be not null.");
    }
    for (RuleLinkedItemChangedTriggerOption ruleTrigger : values()) {
      if (ruleTrigger.getId().equals(ruleOptionId)) {
        return ruleTrigger;
      }
    }
    throw new IllegalStateException("Could not find RuleLinkedItemChangedTriggerOption by specified id: " + ruleOptionId);
  }

  /**
   * Returns the fully-qualified name of this enum, which includes the name
   * of the class plus this element's name.
   */
  public String getFullyQualifiedName() {
    // toString is not overridden, so the single constant gives a name ending in
    // "RuleLinkedItemChangedTriggerOption.RELATION".
    return this.getDeclaringClass().getName() + "." + this.toString();
  }

  /** {@inheritDoc} */
  @Override
  public Integer getId() {
    return _id;
  }

  /** {@inheritDoc} */
  @Override
  public String getName() {
    return _displayName;
  }
}
