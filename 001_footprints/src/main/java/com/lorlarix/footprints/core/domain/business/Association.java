/*
 * Holds one typed, directed link from one definition version to another by their ids, plus the
 * names of three lookup queries kept as constants. Equality and hash code use only the from id,
 * the to id and the association type. So two links with different database ids but the same
 * endpoints and type count as equal, and a link whose id is still null can be matched in a set.
 */
package com.lorlarix.footprints.core.domain.business;

import com.lorlarix.footprints.core.domain.DomainObject;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Association implements DomainObject {
	private static final long serialVersionUID = 6061400507847915600L;

	public static final String FIND_FROM_ASSOCIATIONS_WITH_SAME_DEFINITION_VERSION_STATUS_BY_ASSOCIATION_TYPE = "Association.findFromAssociationsWithSameDefinitionVersionStatusByAssociationType";

	public static final String FIND_FROM_ASSOCIATIONS_FOR_DEFINITION_VERSIONS = "Association.findFromAssociationsForDefinitionVersions";

	public static final String FIND_TO_ASSOCIATIONS_FOR_DEFINITION_VERSIONS = "Association.findToAssociationsForDefinitionVersions";

	private Long _id;

	private Long _fromDefinitionVersionId;

	private Long _toDefinitionVersionId;

	private AssociationType _associationType;

	@Override
	public Long getId() {
		return _id;
	}

	public void setId(Long id) {
		this._id = id;
	}

	public Long getFromDefinitionVersionId() {
		return _fromDefinitionVersionId;
	}

	public void setFromDefinitionVersionId(Long fromDefinitionVersionId) {
		this._fromDefinitionVersionId = fromDefinitionVersionId;
	}

	public Long getToDefinitionVersionId() {
		return _toDefinitionVersionId;
	}

	public void setToDefinitionVersionId(Long toDefinitionVersionId) {
		this._toDefinitionVersionId = toDefinitionVersionId;
	}

	public AssociationType getAssociationType() {
		return _associationType;
	}

	public void setAssociationType(AssociationType associationType) {
		this._associationType = associationType;
	}

	/**
	 * Must stay in step with isEquals: it appends the same three fields, so equal links always
	 * hash alike.
	 */
	@Override
	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder();

		builder.append(getFromDefinitionVersionId()).append(getToDefinitionVersionId()).append(getAssociationType());

		return builder.toHashCode();
	}

	@Override
	public boolean equals(Object other) {
		// Requires the exact same runtime class, not just an Association, so an instance of a
		// subclass never equals a plain Association even when the fields match.
		return (other != null && (this == other || (other.getClass().equals(getClass()) && isEquals((Association) other))));
	}

	private boolean isEquals(Association other) {
		EqualsBuilder builder = new EqualsBuilder();

		builder.append(this.getFromDefinitionVersionId(), other.getFromDefinitionVersionId())
		.append(this.getToDefinitionVersionId(), other.getToDefinitionVersionId())
		.append(this.getAssociationType(), other.getAssociationType());

		return builder.isEquals();
	}
}
