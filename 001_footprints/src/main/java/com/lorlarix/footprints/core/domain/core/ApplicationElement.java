/*
 * Holds one named application element in a namespace, with an element type, an internal flag and a
 * set of strings keyed by usage type. The constructors check name, namespace and type, and the id
 * starts null because only the private setter writes it. Equality and hash code use id, name,
 * namespace, type and the internal flag. Two unsaved elements with the same values are therefore
 * equal, and the hash changes once the id is set.
 */
package com.lorlarix.footprints.core.domain.core;

import com.lorlarix.footprints.core.domain.DomainObject;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public final class ApplicationElement implements DomainObject {

	private static final long serialVersionUID = 8841230290868909943L;
	
	private Long _id;
	
	@Override
	public Long getId() {
		return _id;
	}	
	@SuppressWarnings("unused")
	private void setId( Long id ) {
		_id = id;
	}
	
	private String _name;
	
	public String getName() {
		return _name;
	}	
	private void setName( String name ) {
		_name = name;
	}
	
	private ApplicationElementNamespace _namespace;
	
	public ApplicationElementNamespace getNamespace() {
		return _namespace;
	}	
	private void setNamespace( ApplicationElementNamespace namespace ) {
		_namespace = namespace;
	}
	
	private ApplicationElementType _type;
	
	public ApplicationElementType getType() {
		return _type;
	}	
	private void setType( ApplicationElementType type ) {
		_type = type;
	}
	
	/**
	 * Starts as an empty HashSet and the getter returns this same set, so callers who add strings
	 * change this element's set directly; the set takes no part in equality or hash code.
	 */
	private Set <ApplicationElementString> _applicationElementStrings = new HashSet <ApplicationElementString> ();
	
	public Set <ApplicationElementString> getApplicationElementStrings() {
		return _applicationElementStrings;
	}	
	private void setApplicationElementStrings( Set <ApplicationElementString> applicationElementStrings ) {
		_applicationElementStrings = applicationElementStrings;
	}
	
	private boolean _internal;
	
	public boolean isInternal() {
		return _internal;
	}	
	private void setInternal( boolean internal ) {
		_internal = internal;
	}
	
	/**
	 * Private, so code outside the class can only build instances through the validating
	 * constructors below.
	 */
	@SuppressWarnings( "unused" )
	private ApplicationElement() {
	}
	
	public ApplicationElement( String name, ApplicationElementNamespace namespace, ApplicationElementType type, boolean internal ) {
		
		// Validate.notEmpty throws NullPointerException for a null name and
		// IllegalArgumentException for an empty one, and notNull throws NullPointerException.
		Validate.notEmpty( name );
		Validate.notNull( namespace );
		Validate.notNull( type );
		
		_name = name;
		_namespace = namespace;
		_type = type;
		_internal = internal;
		
	}
	
	/**
	 * Derives the internal flag from the type: LOCALIZED_COLUMN_VALUE gives false and each other
	 * type gives true, so an ERROR_CODE element built here is internal.
	 */
	public ApplicationElement( String name, ApplicationElementNamespace namespace, ApplicationElementType type ) {
		
		Validate.notEmpty( name );
		Validate.notNull( namespace );
		Validate.notNull( type );
		
		_name = name;
		_namespace = namespace;
		_type = type;
		
		if (type != ApplicationElementType.LOCALIZED_COLUMN_VALUE) {
			_internal = true;
		}
		else {
			_internal = false;
		}
				
	}
	
	/**
	 * Scans the set and returns the first entry whose usage type matches by identity, or null when
	 * none does; if several entries share a usage type, HashSet iteration order decides which one
	 * comes back.
	 */
	public ApplicationElementString getApplicationElementString( StringUsageType usageType ) {
		
		Validate.notNull( usageType, "usageType is null" );
		
		for ( ApplicationElementString appElementString : _applicationElementStrings ) {
			
			if ( appElementString.getStringUsageType() == usageType ) {
				return appElementString;
			}
			
		}
		
		return null;
		
	}
	
	@Override
	public int hashCode() {
		
		return new HashCodeBuilder()
			.append( _id )
			.append( _name )
			.append( _namespace )
			.append( _type )
			.append( _internal )
			.toHashCode();
		
	}
	
	/**
	 * The && binds tighter than ||, so the result is true for the same instance or for an
	 * ApplicationElement whose five compared fields all match, with nulls matching nulls.
	 */
	@Override
	public boolean equals( Object obj ) {
		
		return obj == this
			|| obj instanceof ApplicationElement
			&& equals( ( ApplicationElement ) obj );
		
	}
	
	private boolean equals( ApplicationElement object ) {
		
		return new EqualsBuilder()
			.append( _id, object._id )
			.append( _name, object._name )
			.append( _namespace, object._namespace )
			.append( _type, object._type )
			.append( _internal, object._internal )
			.isEquals();
		
	}
	
}
