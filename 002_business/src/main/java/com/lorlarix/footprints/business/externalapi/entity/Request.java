package com.lorlarix.footprints.business.externalapi.entity;

/**
 * Base of all API requests: the login of the user the request is run as.
 */
public class Request {

	private String _submitter;

	public String getSubmitter() {
		return _submitter;
	}

	public void setSubmitter(String submitter) {
		_submitter = submitter;
	}
}
