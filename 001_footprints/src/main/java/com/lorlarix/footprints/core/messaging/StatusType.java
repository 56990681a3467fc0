/*
 * Delivery states of a message: new, retry, error or sent.
 */
package com.lorlarix.footprints.core.messaging;

public enum StatusType {
	NEW,
	RETRY,
	ERROR,
	SENT
}
