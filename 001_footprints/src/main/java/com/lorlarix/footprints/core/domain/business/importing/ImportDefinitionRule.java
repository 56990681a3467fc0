/*
 * Holds one import definition rule as a mutable DomainObject: a source column, text to contain, a
 * status and an associated Definition. Every field starts null until its setter is called.
 */
package com.lorlarix.footprints.core.domain.business.importing;

import com.lorlarix.footprints.core.domain.DomainObject;
import com.lorlarix.footprints.core.domain.business.Definition;

/**
 * This is an entity for Import Definition Rules.
 *
 */
public class ImportDefinitionRule implements DomainObject {
	private static final long serialVersionUID = -4098687324425697652L;
	
	private Long _id;
	/**
	 * Kept as a String rather than a number. The CI import adds it as both key and value in its
	 * extra source columns, so it is used as a column keyword.
	 */
	private String _columnIndex;
	private String _textToContain;
	private Long _status;
	private Definition _definition;
	
	/**
	 * Returns null until setId is called.
	 */
	@Override
	public Long getId() {
		return _id;
	}
	
	public void setId(Long id) {
		this._id = id;
	}
	
	public String getColumnIndex() {
		return _columnIndex;
	}
	
	public void setColumnIndex(String columnIndex) {
		this._columnIndex = columnIndex;
	}
	
	public String getTextToContain() {
		return _textToContain;
	}
	
	public void setTextToContain(String textToContain) {
		this._textToContain = textToContain;
	}
	
	public Long getStatus() {
		return _status;
	}
	
	public void setStatus(Long status) {
		this._status = status;
	}
	
	public Definition getDefinition() {
		return _definition;
	}
	
	public void setDefinition(Definition definition) {
		this._definition = definition;
	}
}
