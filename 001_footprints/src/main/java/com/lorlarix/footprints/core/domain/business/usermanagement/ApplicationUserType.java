/*
 * Two kinds of application user: customer and agent.
 */
package com.lorlarix.footprints.core.domain.business.usermanagement;

public enum ApplicationUserType {
    CUSTOMER, AGENT
}
