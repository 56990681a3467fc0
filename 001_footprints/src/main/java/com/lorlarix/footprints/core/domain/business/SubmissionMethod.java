package com.lorlarix.footprints.core.domain.business;

/**
 * How an item was submitted: by mail, through the web service, or otherwise.
 */
public enum SubmissionMethod {
	DEFAULT,
	MAIL,
	WEB_SERVICE;
}
