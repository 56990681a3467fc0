/*
 * The delivery channels a message can use: email or SMS.
 */
package com.lorlarix.footprints.core.messaging;

public enum ProtocolType {
	EMAIL,
	SMS
}
