/*
 * Wraps a list of DefinitionResponse entries. The list starts as an empty ArrayList, and the
 * getter returns that live list, so callers can add to it directly.
 */
package com.lorlarix.footprints.business.externalapi.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of container or item definitions.
 */
public class DefinitionsResponse {

	private List<DefinitionResponse> _definitions = new ArrayList<>();

	public List<DefinitionResponse> getDefinitions() {
		return _definitions;
	}

	public void setDefinitions(List<DefinitionResponse> definitions) {
		_definitions = definitions;
	}
}
