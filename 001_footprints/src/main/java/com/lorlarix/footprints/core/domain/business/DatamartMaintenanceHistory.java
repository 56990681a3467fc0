/*
 * Record of one finished datamart maintenance run for an item definition: the request type, begin
 * and end times, and an int result code. String constants name the queries that look these records
 * up. It is a plain holder, and no method checks or derives any value.
 */
package com.lorlarix.footprints.core.domain.business;

import com.lorlarix.footprints.core.domain.DomainObject;

import java.util.Calendar;

public class DatamartMaintenanceHistory implements DomainObject
{
	private static final long serialVersionUID = -1803140436295970387L;

	/**
	 * Result codes 3 to 5. They do not overlap the 0 to 2 state codes defined on
	 * DatamartMaintenanceRequest.
	 */
	public static final int FAILED = 4;
	public static final int DONE = 3;
	public static final int CANCELED = 5;

	public static final String FIND_BY_ITEM_DEFINITION_ID = "DatamartMaintenanceHistory.findByItemDefinitionId";
	/**
	 * The value says RequestType while the constant name says LOAD_TYPE; match on the string value
	 * when searching.
	 */
	public static final String FIND_BY_ITEM_DEFINITION_ID_AND_LOAD_TYPE = "DatamartMaintenanceHistory.findByItemDefinitionIdAndRequestType";
	public static final String FIND_BY_ITEM_DEFINITION_ID_AND_LOAD_RESULT_IN_ORDER = "DatamartMaintenanceHistory.findByItemDefinitionIdAndResultInOrder";
	public static final String GET_LAST_BY_ITEM_DEFINITION_ID_AND_REQUEST_TYPE_AND_LOAD_RESULT = "DatamartMaintenanceHistory.findByItemDefinitionIdAndRequestTypeAndResult";

	private Long _id;

	private int _requestType;

	/**
	 * Each date is held twice, as a Calendar and as a String. The setters do not sync them, so
	 * callers must set both.
	 */
	private Calendar _requestBeginDate;

	private String _requestBeginDateS;

	private Calendar _requestEndDate;

	private String _requestEndDateS;

	private Long _itemDefinitionId;

	/**
	 * Any int is accepted. A new record holds 0 until set, which is none of FAILED, DONE or
	 * CANCELED.
	 */
	private int _requestResult;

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
	 * @return the _requestType
	 */
	public int getRequestType()
	{
		return _requestType;
	}

	/**
	 * @param requestType the requestType to set
	 */
	public void setRequestType(int requestType)
	{
		this._requestType = requestType;
	}

	public Calendar getRequestBeginDate()
	{
		return _requestBeginDate;
	}

	public void setRequestBeginDate(Calendar requestBeginDate)
	{
		_requestBeginDate = requestBeginDate;
	}

	public String getRequestBeginDateS()
	{
		return _requestBeginDateS;
	}

	public void setRequestBeginDateS(String requestBeginDateS)
	{
		_requestBeginDateS = requestBeginDateS;
	}

	public Calendar getRequestEndDate()
	{
		return _requestEndDate;
	}

	public void setRequestEndDate(Calendar requestEndDate)
	{
		_requestEndDate = requestEndDate;
	}

	public String getRequestEndDateS()
	{
		return _requestEndDateS;
	}

	public void setRequestEndDateS(String requestEndDateS)
	{
		_requestEndDateS = requestEndDateS;
	}

	/**
	 * @return the _itemDefinitionId
	 */
	public Long getitemDefinitionId()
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
	 * @return the _requestResult
	 */
	public int getRequestResult()
	{
		return _requestResult;
	}

	/**
	 * @param requestResult the _requestResult to set
	 */
	public void setRequestResult(int requestResult)
	{
		this._requestResult = requestResult;
	}
}
