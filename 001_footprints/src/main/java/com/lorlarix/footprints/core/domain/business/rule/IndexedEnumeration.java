package com.lorlarix.footprints.core.domain.business.rule;

/**
 * Ids must be unique within each implementing enum. IndexedEnumerationHelper.checkForDuplicates
 * enforces this at load time.
 */
public interface IndexedEnumeration {

  /**
   * This index should not use in database, thereby it is guaranty uniqueness in code.
   *  
   * @return Integer this index
   */
  Integer getId();
}
