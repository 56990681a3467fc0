/*
 * Ties one string usage type to the application element that owns it, and both are required at
 * construction. ApplicationElement.getApplicationElementString finds these entries by usage type
 * in the owner's set, so equality and hashing decide which entries that set keeps.
 */
package com.lorlarix.footprints.core.domain.core;

import com.lorlarix.footprints.core.domain.DomainObject;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public final class ApplicationElementString implements DomainObject {

	private static final long serialVersionUID = 884123029086890122L;
	
	private Long _id;
	
	@Override
	public Long getId() {
		return _id;
	}	
	@SuppressWarnings("unused")
	private void setId( Long id ) {
		_id = id;
	}
	
	private StringUsageType _stringUsageType;
	
	public StringUsageType getStringUsageType() {
		return _stringUsageType;
	}	
	private void setStringUsageType( StringUsageType stringUsageType ) {
		_stringUsageType = stringUsageType;
	}
	
	private ApplicationElement _applicationElement;
	
	public ApplicationElement getApplicationElement() {
		return _applicationElement;
	}	
	private void setApplicationElement( ApplicationElement applicationElement ) {
		_applicationElement = applicationElement;
	}
	
	@SuppressWarnings( "unused" )
	private ApplicationElementString() {
	}
	
	/**
	 * Does not add itself to the element's string set; it is found through
	 * getApplicationElementString only after a caller adds it there.
	 */
	public ApplicationElementString( StringUsageType usageType, ApplicationElement applicationElement ) {
		
		Validate.notNull( usageType );
		Validate.notNull( applicationElement );
		
		_stringUsageType = usageType;
		_applicationElement = applicationElement;
		
	}
	
	/**
	 * Identity is the id once assigned; until then it is the usage type and the element.
	 * The hash code uses the usage type only, so it stays the same when the id is assigned.
	 */
	@Override
	public int hashCode() {
		
		return new HashCodeBuilder()
			.append( _stringUsageType )
			.toHashCode();
		
	}
	
	@Override
	public boolean equals( Object obj ) {
		
		return obj == this
			|| obj instanceof ApplicationElementString
			&& equals( ( ApplicationElementString ) obj );
		
	}
	
	/**
	 * Ids are compared first. Two equal non-null ids give true, unequal ids give false (one null
	 * and one set counts as unequal), and two null ids fall through to comparing usage type and
	 * element. Two unsaved strings for the same element and usage type are therefore equal, and a
	 * HashSet keeps only one of them. Comparing the elements does not recurse back here, because
	 * ApplicationElement equality leaves its string set out.
	 */
	private boolean equals( ApplicationElementString object ) {
		
		return new EqualsBuilder()
			.append( _id, object._id )
			.isEquals()
			&& ( _id != null || new EqualsBuilder()
				.append( _stringUsageType, object._stringUsageType )
				.append( _applicationElement, object._applicationElement )
				.isEquals() );
		
	}
	
}
