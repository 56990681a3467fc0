/*
 * The two forms an email body can take: plain text or HTML.
 */
package com.lorlarix.footprints.core.messaging;

public enum EmailFormatType {
	PLAINTEXT,
	HTML
}
