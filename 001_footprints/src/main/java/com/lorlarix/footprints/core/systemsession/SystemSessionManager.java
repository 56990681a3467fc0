/*
 * Declares a single operation that terminates sessions that have expired.
 */
package com.lorlarix.footprints.core.systemsession;

interface SystemSessionManager {
   void terminateExpiredSessions();
}
