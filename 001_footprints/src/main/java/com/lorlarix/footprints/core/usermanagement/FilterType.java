/*
 * Kinds of user filter; each UserFilter reports one through getType.
 */
package com.lorlarix.footprints.core.usermanagement;

public enum FilterType 
{
    ALL_AGENTS,
    AVAILABLE_AGENTS,
    TEAM,
    LOGGED_IN_AGENTS;
}
