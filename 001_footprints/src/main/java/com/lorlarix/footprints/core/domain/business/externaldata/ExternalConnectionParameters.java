package com.lorlarix.footprints.core.domain.business.externaldata;

/**
 *Holds external connection parameters.
 *
 */
public class ExternalConnectionParameters implements MappingParameters
{
	/**
	 * Boxed Boolean: it stays null until set, so callers must handle null as well as false.
	 */
	private Boolean _isActive;

	/**
	 * @param isActive the _isActive to set
	 */
	public void setIsActive(Boolean isActive)
	{
		this._isActive = isActive;
	}

	/**
	 * @return the isActive
	 */
	public Boolean getIsActive()
	{
		return _isActive;
	}
}
