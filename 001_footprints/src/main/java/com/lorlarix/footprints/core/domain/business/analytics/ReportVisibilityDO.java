/*
 * Domain object holding an id and two Long fields, named name and description. The id is stored as
 * an Integer but exposed as a Long.
 */
package com.lorlarix.footprints.core.domain.business.analytics;

import com.lorlarix.footprints.core.domain.DomainObject;

public class ReportVisibilityDO implements DomainObject {
	private static final long serialVersionUID = -8275478387225210761L;

	private Integer _id;
	private Long _name;
	private Long _description;

	@Override
	public Long getId() {
		if (_id == null) {
			return null;
		}

		return _id.longValue();
	}
	public void setId(Long id) {
		if (id == null) {
			_id = null;
		} else {
			// intValue keeps only the low 32 bits, so a larger id comes back changed; for example
			// 4294967297 reads back as 1.
			_id = id.intValue();
		}
	}

	public Long getName() {
		return _name;
	}
	public void setName(Long name) {
		_name = name;
	}

	public Long getDescription() {
		return _description;
	}
	public void setDescription(Long description) {
		_description = description;
	}

}
