/*
 * Read-only view of a rule specification: two numeric ids, two names and two GUIDs.
 */
package com.lorlarix.footprints.core.rule;

public interface RuleSpecification {
  Long getId();

  Long getItemDefinitionId();

  String getInternalName();

  String getExternalName();

  String getDefinitionGuid();

  String getGuid();
}
