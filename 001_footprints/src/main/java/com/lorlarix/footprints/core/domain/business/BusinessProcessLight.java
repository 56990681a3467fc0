/*
 * A lighter form of the business process that carries only id and name, plus the names of two
 * lookup queries. As in the full form, the public constructor demands a non-empty name and the
 * private one serves frameworks. Equality and hash code use id and name together, so two unsaved
 * processes with a null id and the same name are equal.
 */
package com.lorlarix.footprints.core.domain.business;

import com.lorlarix.footprints.core.domain.DomainObject;

import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * The representation of a Business Process.
 */
@XmlRootElement(name = "BusinessProcessLight")
public final class BusinessProcessLight implements DomainObject {
	private static final long serialVersionUID = 412843231513974218L;
	
	public static final String FIND_ALL_BUSINESS_PROCESSES = "BusinessProcessLight.findAll";
	
	public static final String FIND_BUSINESS_PROCESS_BY_NAME = "BusinessProcessLight.findByName";

	
	/**
	 * Id.
	 */
	private Long _id;
	
	/**
	 * Name.
	 */
	private String _name;
	
	/** {@inheritDoc} */
	@Override
	public Long getId() {
		return _id;
	}

	public void setId(Long id) {
		this._id = id;
	}
	
	public String getName() { return _name; } 
    public void setName(String name) { this._name = name; }
    
    /**
	 * Constructor.
	 * @param displayName - the display name.
	 */
	public BusinessProcessLight(final String displayName) {
		Validate.notEmpty(displayName);
		this._name = displayName;
	}
	
	/**
	 * Private to allow frameworks like JAXB to construct.
	 */
	@SuppressWarnings("unused")
	private BusinessProcessLight() {
	}

	/** {@inheritDoc} */
	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(this._id).append(this._name).toHashCode();
	}

	/** {@inheritDoc} */
	@Override
	public boolean equals(final Object obj) {
		// The cast is reached only when instanceof succeeded, and the call resolves to the private
		// overload taking a BusinessProcessLight.
		return this == obj || obj instanceof BusinessProcessLight && this.equals((BusinessProcessLight) obj);
	}
	
	/**
	 * Equality.
	 */
	private boolean equals(final BusinessProcessLight object) {
		return new EqualsBuilder()
			.append(this._id, object._id)
			.append(this._name, object._name)
			.isEquals();
	}
}
