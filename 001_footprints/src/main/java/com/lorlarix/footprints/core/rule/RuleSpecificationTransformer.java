/*
 * Turns one RuleSpecification into zero or more Rules and lists the specification classes it
 * accepts.
 */
package com.lorlarix.footprints.core.rule;

import java.util.List;
import java.util.Set;

public interface RuleSpecificationTransformer {

  public List<Rule> buildRules(RuleSpecification spec);

  public Set<? extends Class<? extends RuleSpecification>> getAllowedTypes();
  
}
