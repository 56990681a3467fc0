/*
 * Represents a named business process that can be read and written as XML, with a description, a
 * list of container definitions and the id of the template it came from. Public code must build it
 * with a non-empty name; the private no-argument constructor exists for frameworks. Identity rests
 * only on id and name: description, containers and template id never affect equality or hash code.
 */
package com.lorlarix.footprints.core.domain.business;

import com.lorlarix.footprints.core.domain.DomainObject;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * The representation of a Business Process.
 */
@XmlRootElement(name = "BusinessProcess")
public final class BusinessProcess implements DomainObject {
	private static final long serialVersionUID = 412843231513974218L;
	
	public static final String FIND_ALL_BUSINESS_PROCESSES = "BusinessProcess.findAll";
	
	public static final String COUNT_ALL_BUSINESS_PROCESSES = "BusinessProcess.countAll";
	
	/**
	 * Id.
	 */
	private Long _id;
	
	/**
	 * Name.
	 */
	private String _name;
	
	/**
	 * Description.
	 */
	private String _description;
	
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
    
    public String getDescription() { return _description; } 
    public void setDescription(String description) { this._description = description; }
    
    /**
     * Starts empty rather than null; the setter stores the given list reference and the getter
     * hands out that same list, so changes made through it change this process.
     */
    private List<Definition> _containers = new ArrayList<Definition>();
    public List<Definition> getContainers() { return _containers; } 
    public void setContainers(List<Definition> containers) {this._containers = containers; }

    private Long _businessProcessTemplateId;
    public Long getBusinessProcessTemplateId() { return _businessProcessTemplateId; } 
    public void setBusinessProcessTemplateId(Long businessProcessTemplateId) { this._businessProcessTemplateId = businessProcessTemplateId; }


	/**
	 * Constructor.
	 * @param displayName - the display name.
	 */
	public BusinessProcess(final String displayName) {
		// Validate.notEmpty throws NullPointerException for null and IllegalArgumentException for
		// an empty string, so no instance built here has a missing name.
		Validate.notEmpty(displayName);
		this._name = displayName;
	}
	
	/**
	 * Private to allow frameworks like JAXB to construct.
	 */
	@SuppressWarnings("unused")
	private BusinessProcess() {
	}

	/** {@inheritDoc} */
	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(this._id).append(this._name).toHashCode();
	}

	/** {@inheritDoc} */
	@Override
	public boolean equals(final Object obj) {
		return this == obj || obj instanceof BusinessProcess && this.equals((BusinessProcess) obj);
	}
	
	/**
	 * Equality.
	 */
	private boolean equals(final BusinessProcess object) {
		return new EqualsBuilder()
			.append(this._id, object._id)
			.append(this._name, object._name)
			.isEquals();
	}
}
