/*
 * Holds a source name, a definition version id and an active flag, and can be serialized. Equality
 * and hashing look only at the definition version id. Two instances that differ in name or active
 * flag therefore count as the same and collapse to one entry when used in a hash set or as map
 * keys.
 */
package com.lorlarix.footprints.core.search;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ExternalObjectData implements Serializable {

	private static final long serialVersionUID = -9049384800717149305L;
	
	
	public String getSourceName() {
		return _sourceName;
	}

	public void setSourceName(String sourceName) {
		this._sourceName = sourceName;
	}

	public boolean getIsActive() {
		return _isActive;
	}

	public void setIsActive(boolean isActive) {
		this._isActive = isActive;
	}

	public Long getDefinitionVersionId() {
		return _definitionVersionId;
	}

	public void setDefinitionVersionId(Long definitionVersionId) {
		this._definitionVersionId = definitionVersionId;
	}
	
	public ExternalObjectData(String sourceName, Long definitionVersionId, boolean isActive)
	{
		_sourceName = sourceName;
		_definitionVersionId = definitionVersionId;
		_isActive = isActive;
	}
	
	/**
	 * Hashes only _definitionVersionId, matching checkEquals, so that equal objects always share a
	 * hash code.
	 */
	@Override
	public int hashCode()
	{
		HashCodeBuilder builder = new HashCodeBuilder();
		builder.append(_definitionVersionId);
		return builder.toHashCode();
	}
	
	@Override
	public boolean equals(Object other)
	{
		if( other == null )
			return false;
		
		if( !(other instanceof ExternalObjectData) )
			return false;
		
		if( this == other )
			return true;
		
		if(checkEquals((ExternalObjectData) other))
			return true;
		
		return false;
	}
	
	/**
	 * EqualsBuilder treats two null ids as equal, so two instances with no definition version id
	 * are equal to each other.
	 */
	private boolean checkEquals(ExternalObjectData other)
	{
		EqualsBuilder equalsBuilder = new EqualsBuilder();
		
		equalsBuilder.append(_definitionVersionId, other.getDefinitionVersionId());
		
		return equalsBuilder.isEquals();
	}
	
	private String _sourceName;
	private Long _definitionVersionId;
	private boolean _isActive;
	
}
