package com.lorlarix.footprints.core.domain.business;

import com.lorlarix.footprints.core.domain.DomainObject;

/**
 * A time zone known to the reporting data: its id (e.g. "Europe/Berlin") as name and its display
 * name as abbreviation.
 */
public class TimeZoneRegion implements DomainObject
{
	private static final long serialVersionUID = -6722093545651409013L;

	private Long _id;
	private String _name;
	private String _abbreviation;

	@Override
	public Long getId() {
		return _id;
	}

	public void setId(final Long id) {
		_id = id;
	}

	public String getName() {
		return _name;
	}

	public void setName(final String name) {
		_name = name;
	}

	public String getAbbreviation() {
		return _abbreviation;
	}

	public void setAbbreviation(final String abbreviation) {
		_abbreviation = abbreviation;
	}
}
