package com.lorlarix.footprints.business.emailrequest;

/**
 * An open connection to an incoming mail server.
 */
public interface EmailServerConnection {
}
