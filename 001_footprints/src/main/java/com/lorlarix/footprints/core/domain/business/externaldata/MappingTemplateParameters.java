package com.lorlarix.footprints.core.domain.business.externaldata;

/**
 * Holds mapping template parameters.
 *
 */
public class MappingTemplateParameters implements MappingParameters
{
	/**
	 * Boxed, so it is null until set, and unboxing it to a boolean then throws
	 * NullPointerException. The class implements only the marker interface.
	 */
	private Boolean _importHeading;
	private String _name;
	private MappingType _mappingType;

	/**
	 * @return the importHeading
	 */
	public Boolean getImportHeading()
	{
		return _importHeading;
	}

	/**
	 * @param importHeading the importHeading to set
	 */
	public void setImportHeading(Boolean importHeading)
	{
		this._importHeading = importHeading;
	}

	/**
	 * @param name the _name to set
	 */
	public void setName(String name)
	{
		this._name = name;
	}

	/**
	 * @return String
	 */
	public String getName()
	{
		return _name;
	}

	/**
	 * @param mappingType the _mappingType to set
	 */
	public void setMappingType(MappingType mappingType)
	{
		this._mappingType = mappingType;
	}

	/**
	 * @return MappingType
	 */
	public MappingType getMappingType()
	{
		return _mappingType;
	}
}
