/*
 * Indexed enumeration that also exposes an untyped array of sub-menu elements.
 */
package com.lorlarix.footprints.core.domain.business.rule;

public interface RecursiveDisplayableEnumeration extends IndexedEnumeration {

  Object[] getSubMenuElements();
}
