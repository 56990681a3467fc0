package com.lorlarix.footprints.core.domain.business.externaldata;

/**
 * What an external mapping imports; the same kinds as the import definitions. An external
 * mapping stores the name in its "externalMappingType" setting.
 */
public enum MappingType
{
	CI,
	CI_RELATIONSHIP,
	CONTACT,
	RECORD,
	SOLUTION,
	USER;

	public String getName()
	{
		return name();
	}
}
