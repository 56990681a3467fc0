/*
 * Abstract directed link between two definition versions, typed by a DefinitionRelationType. The
 * target version lists the link among its from-relations, and the source lists it among its
 * to-relations. remove() rebuilds both sets without this relation and then clears its own ends.
 * Equality and hash code use both versions and the type, so they change whenever those fields are
 * set.
 */
package com.lorlarix.footprints.core.domain.business;

import com.google.common.collect.Sets;
import com.lorlarix.footprints.core.audittrail.NotAuditable;
import com.lorlarix.footprints.core.domain.DomainObject;

import java.util.Set;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

@NotAuditable
public abstract class DefinitionRelation implements DomainObject
{
	private static final long serialVersionUID = -6982185470533148991L;

	private Long _id;

	private DefinitionRelationType _relationType;

	private DefinitionVersion _fromDefinitionVersion;

	private DefinitionVersion _toDefinitionVersion;

	@Override
	public Long getId()
	{
		return _id;
	}

	public void setId(Long id)
	{
		_id = id;
	}

	public DefinitionRelationType getRelationType()
	{
		return _relationType;
	}

	public void setRelationType(DefinitionRelationType relationType)
	{
		_relationType = relationType;
	}

	public DefinitionVersion getFromDefinitionVersion()
	{
		return _fromDefinitionVersion;
	}

	public void setFromDefinitionVersion(DefinitionVersion fromDefinitionVersion)
	{
		_fromDefinitionVersion = fromDefinitionVersion;
	}

	public DefinitionVersion getToDefinitionVersion()
	{
		return _toDefinitionVersion;
	}

	public void setToDefinitionVersion(DefinitionVersion toDefinitionVersion)
	{
		_toDefinitionVersion = toDefinitionVersion;
	}

	public DefinitionRelation()
	{

	}

	public DefinitionRelation(DefinitionRelationType relationType)
	{
		setRelationType(relationType);
	}

	// Detaches this relation from both linked versions
	public void remove()
	{
		// Both ends must be non-null here, or this throws. The sets are filtered before the ends
		// are nulled because equals and hashCode depend on the ends; after nulling, this relation
		// would no longer match its own entries.
		_toDefinitionVersion.setFromDefinitionRelations(removeReference(_toDefinitionVersion.getFromDefinitionRelations()));
		_fromDefinitionVersion.setToDefinitionRelations(removeReference(_fromDefinitionVersion.getToDefinitionRelations()));

		_toDefinitionVersion = null;
		_fromDefinitionVersion = null;
	}

	private Set<DefinitionRelation> removeReference(Set<DefinitionRelation> realtions)
	{
		Set<DefinitionRelation> newRelations = Sets.newHashSet();
		// Filters by equals into a new HashSet rather than calling remove on the old set, which
		// would rely on the hash stored when the relation was added. Because equality is by value,
		// any other relation with the same ends and type is dropped too.
		for (DefinitionRelation oldRelation : realtions)
		{
			if (!oldRelation.equals(this))
			{
				newRelations.add(oldRelation);
			}
		}
		return newRelations;

	}

	@Override
	public final int hashCode()
	{
		HashCodeBuilder builder = new HashCodeBuilder();
		builder.append(getToDefinitionVersion()).append(getFromDefinitionVersion()).append(getRelationType());
		return builder.toHashCode();
	}

	@Override
	public final boolean equals(Object other)
	{
		return other != null && (this == other || other.getClass().equals(getClass()) && isEquals((DefinitionRelation) other));
	}

	private boolean isEquals(DefinitionRelation other)
	{
		EqualsBuilder builder = new EqualsBuilder();
		builder.append(getToDefinitionVersion(), other.getToDefinitionVersion()).append(getFromDefinitionVersion(), other.getFromDefinitionVersion())
				.append(getRelationType(), other.getRelationType());

		return builder.isEquals();
	}
}
