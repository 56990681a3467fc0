package com.lorlarix.footprints.core.rule;

import java.util.List;

/**
 * loads the rules specifications
 *
 */
public interface RuleSpecificationLoader {

  /**
   * Nothing here says whether null may be returned; an empty list signals none.
   */
  List<RuleSpecification> getRuleSpecifications();

}
