package com.lorlarix.footprints.business.container;

import com.lorlarix.footprints.core.domain.business.DefinitionSubtype;

/**
 * Cause of a subtype violation: the container subtype cannot hold another item of the given subtype.
 */
public class DefinitionSubtypeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public DefinitionSubtypeException(DefinitionSubtype containerSubtype, DefinitionSubtype itemSubtype) {
		super("Subtype " + itemSubtype.getName() + " is not allowed in " + containerSubtype.getName());
	}

}
