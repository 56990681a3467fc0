/*
 * Carries the input for listing container definitions. When the subtype name is null, the request
 * sets no subtype filter.
 */
package com.lorlarix.footprints.business.externalapi.entity;

/**
 * Lists container definitions, optionally of one subtype.
 */
public class ListContainerDefinitionsRequest extends Request {

	private String _containerSubtypeName;

	public String getContainerSubtypeName() {
		return _containerSubtypeName;
	}

	public void setContainerSubtypeName(String containerSubtypeName) {
		_containerSubtypeName = containerSubtypeName;
	}
}
