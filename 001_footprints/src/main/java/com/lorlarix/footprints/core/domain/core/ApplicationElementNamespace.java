/*
 * Names a namespace for application elements: the public constructor requires a non-empty name,
 * and the id stays null until the private setter writes it. Equality and hash code compare id and
 * name together, so an unsaved namespace never equals a saved one with the same name.
 */
package com.lorlarix.footprints.core.domain.core;

import com.lorlarix.footprints.core.domain.DomainObject;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public final class ApplicationElementNamespace implements DomainObject {

	private static final long serialVersionUID = 5441230223868909943L;
	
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
	
	@SuppressWarnings( "unused" )
	private ApplicationElementNamespace() {
	}
	
	/**
	 * Validate.notEmpty rejects null with NullPointerException and an empty string with
	 * IllegalArgumentException; a name made only of spaces passes.
	 */
	public ApplicationElementNamespace( String name ) {
		
		Validate.notEmpty( name );
		
		_name = name;
		
	}
	
	@Override
	public int hashCode() {
		
		return new HashCodeBuilder()
			.append( _id )
			.append( _name )
			.toHashCode();
		
	}
	
	@Override
	public boolean equals( Object obj ) {
		
		return obj == this
			|| obj instanceof ApplicationElementNamespace
			&& equals( ( ApplicationElementNamespace ) obj );
		
	}
	
	private boolean equals( ApplicationElementNamespace object ) {
		
		return new EqualsBuilder()
			.append( _id, object._id )
			.append( _name, object._name )
			.isEquals();
		
	}
	
}
