/*
 * Lists five portal kinds, from DEFAULT through CUSTOMER_SIGN_UP.
 */
package com.lorlarix.footprints.core.domain.business.portal;

public enum PortalType {
    DEFAULT,
    SPECIFIED,
    SURVEY,
    PASSWORD_RESET,
    CUSTOMER_SIGN_UP
}
