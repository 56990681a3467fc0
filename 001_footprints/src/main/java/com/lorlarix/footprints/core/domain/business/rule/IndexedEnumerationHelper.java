/*
 * Static check, run from an enum's static block as PredicateType does, that every constant of an
 * IndexedEnumeration type has a distinct id; the private constructor blocks instantiation.
 */
package com.lorlarix.footprints.core.domain.business.rule;

import com.google.common.collect.Sets;

import java.util.Set;

import org.apache.commons.lang3.Validate;

public final class IndexedEnumerationHelper {

  private IndexedEnumerationHelper() {
  }

  public static void checkForDuplicates(Class<? extends IndexedEnumeration> enumeration) {
    Validate.notNull(enumeration);

    Set<Integer> indexes = Sets.newHashSet();
    for (IndexedEnumeration constants : enumeration.getEnumConstants()) {
      // add returns false on a repeat, so ids 1, 2, 1 fail at the third constant.
      boolean haveNoDuplicates = indexes.add(constants.getId());
      if (!haveNoDuplicates) {
        throw new IllegalStateException("Several enum constants of type " + enumeration.getSimpleName()
                + " with index " + constants.getId() + " found.");
      }
    }
  }

}
