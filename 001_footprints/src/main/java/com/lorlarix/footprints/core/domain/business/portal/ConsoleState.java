/*
 * Lists the three states a console can take: ACTIVE, AVAILABLE and HIDDEN.
 */
package com.lorlarix.footprints.core.domain.business.portal;

public enum ConsoleState {
    ACTIVE,
    AVAILABLE,
    HIDDEN
}
