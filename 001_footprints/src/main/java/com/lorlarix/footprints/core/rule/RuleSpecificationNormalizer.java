package com.lorlarix.footprints.core.rule;

import com.lorlarix.footprints.core.domain.business.rule.RuleDefinitionVersion;

import java.util.Map;
import java.util.Set;

/**
 * Normalizes the internal names of rules for the given definition versions.
 *
 */
public interface RuleSpecificationNormalizer {

  /**
   * Returns nothing, so any normalization must land on the passed definition versions themselves.
   */
  public void normalizeInternalNameForRules(Set<RuleDefinitionVersion> definitionVersions,
          Map<String, String> itemDefinitionsIdsMap);

}
