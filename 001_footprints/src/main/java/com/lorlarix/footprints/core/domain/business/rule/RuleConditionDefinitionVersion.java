package com.lorlarix.footprints.core.domain.business.rule;

import com.lorlarix.footprints.core.domain.business.Definition;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.infrastructure.utility.common.UuidUtils;

import org.apache.commons.lang3.Validate;

/**
 * Class that represents a definition version of a rule condition
 * definition.
 */
public class RuleConditionDefinitionVersion extends RuleActionDefinitionVersion  {

  /** long serialVersionUID. Used for serialization. */
  private static final long serialVersionUID = 3571104125856318722L;

  /** Empty no-argument constructor. */
  public RuleConditionDefinitionVersion() {
  }

  /**
   * Constructs an instance with the specified definition name.
   * The definition is created with the specified name and assigned the
   * type RULE_CONDITION.
   * 
   * @param definitionName
   *          The name of the definition. The name must not be
   *          null or empty.
   */
  public RuleConditionDefinitionVersion(String definitionName) {
    // Null raises NullPointerException; a blank name such as "  " fails the trimmed length check
    // with IllegalArgumentException.
    Validate.notNull(definitionName);
    String trimedDefinitionName = definitionName.trim();
    Validate.isTrue(trimedDefinitionName.length() > 0);

    Definition definition = new Definition();
    // The name is stored untrimmed; trimming only serves the blank check above.
    definition.setName(definitionName);
    definition.setDefinitionType(DefinitionType.RULE_CONDITION);
    // The definition and this version each get their own generated GUID.
    definition.setGuid(UuidUtils.generateUuid());
    setDefinition(definition);
    setGuid(UuidUtils.generateUuid());
  }

}
