package com.lorlarix.footprints.core.domain.business;

import com.lorlarix.footprints.core.domain.DomainObject;

/**
 * Records whether a datamart for an item definition is locked and which process id holds it.
 */
public class DatamartLock implements DomainObject
{
	private static final long serialVersionUID = -6869018515334712769L;

	/**
	 * Named values for the _isLocked flag.
	 */
	public static final boolean LOCKED_STATE = true;
	public static final boolean UNLOCKED_STATE = false;

	/**
	 * This is used as a query name, so changing the string changes which query is looked up.
	 */
	public static final String FIND_BY_LOCK_STATE = "DatamartLock.findByLockState";

	private Long _id;

	private String _datamartName;

	private Long _itemDefinitionId;

	/**
	 * A new instance starts at false, which is UNLOCKED_STATE.
	 */
	private boolean _isLocked;

	private String _owningProcId;

	@Override
	public Long getId()
	{
		return _id;
	}

	public void setId(Long id)
	{
		_id = id;
	}

	/**
	 * @return the _datamartName
	 */
	public String getDatamartName()
	{
		return _datamartName;
	}

	/**
	 * @param datamartName the datamartName to set
	 */
	public void setDatamartName(String datamartName)
	{
		this._datamartName = datamartName;
	}

	/**
	 * @return the _itemDefinitionId
	 */
	public Long getItemDefinitionId()
	{
		return _itemDefinitionId;
	}

	/**
	 * @param itemDefinitionId the itemDefinitionId to set
	 */
	public void setItemDefinitionId(Long itemDefinitionId)
	{
		this._itemDefinitionId = itemDefinitionId;
	}

	/**
	 * @return the lockState
	 */
	public boolean getIsLocked()
	{
		// The getIs/setIs prefixes make the bean property name isLocked, not locked.
		return _isLocked;
	}

	/**
	 * @param isLocked the lockState to set
	 */
	public void setIsLocked(boolean isLocked)
	{
		this._isLocked = isLocked;
	}

	/**
	 * @return the _owningProcId
	 */
	public String getOwningProcId()
	{
		return _owningProcId;
	}

	/**
	 * @param owningProcId the _owningProcId to set
	 */
	public void setOwningProcId(String owningProcId)
	{
		this._owningProcId = owningProcId;
	}

}
