/*
 * Lists the four kinds of session that a SystemSessionInfo can have.
 */
package com.lorlarix.footprints.core.systemsession;

public enum SystemSessionType {
   USER,
   COMPONENT,
   GUEST_USER,
   IMPERSONATION
}
