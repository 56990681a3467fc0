/*
 * Serializable holder for a definition version id, a link type id and a map of values. The ids are
 * primitives that default to 0, and the map is kept and returned as the same reference.
 */
package com.lorlarix.footprints.core.domain.business;

import java.io.Serializable;
import java.util.Map;

public class SecondaryLink implements Serializable {

	private static final long serialVersionUID = -8839677590082403773L;
	
	private long _definitionVersion;
	private long _linkType;
	
	private Map<String, Object> _values;

	public long getDefinitionVersion() {
		return _definitionVersion;
	}

	public void setDefinitionVersion(long definitionVersion) {
		this._definitionVersion = definitionVersion;
	}

	public long getLinkType() {
		return _linkType;
	}

	public void setLinkType(long linkType) {
		this._linkType = linkType;
	}
	
	public Map<String, Object> getValues() {
		return _values;
	}

	public void setValues(Map<String, Object> values) {
		_values = values;
	}
}
