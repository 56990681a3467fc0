package com.lorlarix.footprints.core.domain.business.rule;

import com.lorlarix.footprints.core.translation.EnumTranslationId;
import com.lorlarix.footprints.core.translation.TranslatableEnum;

/**
 * Enumeration that lists all possible settings for "Fire Business Rule
 * on Copy/Move" trigger.
 */
public enum RuleCreatedViaCopyMoveTriggerOption  implements TranslatableEnum, IndexedEnumeration{

  @EnumTranslationId("rules.rulecreatedviacopymovetriggeroption.always")
  ALWAYS(0, "Always", null),

  @EnumTranslationId("rules.rulecreatedviacopymovetriggeroption.isspecifieditemtype")
  IS_SPECIFIED_ITEM_TYPE(1, "If the originating Record is a specified Record Type", null),

  @EnumTranslationId("rules.rulecreatedviacopymovetriggeroption.comesfromspecifiedworkspace")
  COMES_FROM_SPECIFIED_WORKSPACE(2, "If the originating Record comes from a specified Container", null);

  static {
    // Runs once during class initialization, after every constant above exists, so the check sees
    // all ids.
    IndexedEnumerationHelper.checkForDuplicates(RuleCreatedViaCopyMoveTriggerOption.class);
  }

  private final String _displayName;
  private final Integer _id;
  @SuppressWarnings("unused")
  private final String _groupName;

  /**
   * Constructs an instance with the specified id, display name and group name.
   */
  private RuleCreatedViaCopyMoveTriggerOption(Integer id, String displayName, String groupName) {
    _id = id;
    _displayName = displayName;
    _groupName = groupName;
  }

  /**
   * Returns the enum whose id matches the specified one.
   * @param ruleOptionId matching id
   * @return the enum whose id matches the specified one
   * @throws IllegalStateException if no matching enum was found
   */
  public static RuleCreatedViaCopyMoveTriggerOption getOptionById(final Integer ruleOptionId) {
    // A null id raises IllegalArgumentException, not the IllegalStateException used for an id with
    // no match.
    if (ruleOptionId == null) {
      throw new IllegalArgumentException("RuleCreatedViaCopyMoveTriggerOptions's id must be not null.");
    }
    for (RuleCreatedViaCopyMoveTriggerOption ruleTrigger : values()) {
      // Integer equality: option ids stored on a rule come back as Long and must be turned into an
      // Integer, for example with intValue, before this lookup.
      if (ruleTrigger.getId().equals(ruleOptionId)) {
        return ruleTrigger;
      }
    }
    throw new IllegalStateException("Could not find RuleCreatedViaCopyMoveTriggerOptions by specified id: " + ruleOptionId);
  }

  /**
   * Returns the fully-qualified name of this enum, which includes the name
   * of the class plus this element's name.
   */
  public String getFullyQualifiedName() {
    // toString is not overridden, so this ends in the constant name, e.g.
    // "...RuleCreatedViaCopyMoveTriggerOption.ALWAYS".
    return this.getDeclaringClass().getName() + "." + this.toString();
  }

  @Override
  public Integer getId() {
    return _id;
  }

  @Override
  public String getName() {
    // Returns the display text, not the constant name used by getFullyQualifiedName.
    return _displayName;
  }
}
