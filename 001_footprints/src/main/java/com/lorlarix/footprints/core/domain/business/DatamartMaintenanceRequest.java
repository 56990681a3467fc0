/*
 * Queue entry asking for datamart maintenance on an item definition: an int request type, an int
 * state, the request time and the item definition id. The int constants give the codes for both
 * fields, and the String constants name queries by type, state or item. It is a plain holder, and
 * no method checks a state transition.
 */
package com.lorlarix.footprints.core.domain.business;

import com.lorlarix.footprints.core.audittrail.NotAuditable;
import com.lorlarix.footprints.core.domain.DomainObject;

import java.util.Calendar;

@NotAuditable
public class DatamartMaintenanceRequest implements DomainObject
{

	private static final long serialVersionUID = 421422542284457780L;

	/**
	 * Request states. A new object's int field starts at 0, so it reads as PENDING until
	 * setRequestState is called.
	 */
	public static final int PENDING = 0;
	public static final int CANCEL_REQUEST = 1;
	public static final int IN_PROCESS = 2;

	/**
	 * Request types. An unset request likewise reads as FULL_LOAD, since FULL_LOAD is 0.
	 */
	public static final int FULL_LOAD = 0;
	public static final int SCHEDULED_INCREMENTAL_LOAD = 1;
	public static final int REQUESTED_INCREMENTAL_LOAD = 2;
	public static final int FULL_LOAD_WITH_SCHD_UPDATE = 3;
	public static final int REBUILD_ALL_DATAMARTS = 4;

	public static final String FIND_BY_ITEM_DEFINITION_ID = "DatamartMaintenanceRequest.findByItemDefinitionId";
	public static final String FIND_BY_ITEM_DEFINITION_ID_AND_REQUEST_TYPE = "DatamartMaintenanceRequest.findByItemDefinitionIdAndRequestType";

	/**
	 * Constant prefixes and value prefixes do not always match; for example,
	 * FIND_ALL_REQUESTS_FOR_ITEM_AND_REQUEST_TYPE_BY_STATE holds a get... name, so search by the
	 * string value.
	 */
	public static final String GET_ALL_REQUESTS_BY_STATE_IN_ORDER = "DatamartMaintenanceRequest.getAllRequestsByStateInOrder";
	public static final String FIND_ALL_REQUESTS_FOR_ITEM_AND_REQUEST_TYPE_BY_STATE = "DatamartMaintenanceRequest.getAllRequestsForItemAndRequestTypeByState";
	public static final String FIND_ALL_REQUESTS_BY_REQUEST_TYPE_AND_STATE = "DatamartMaintenanceRequest.findAllRequestsByRequestTypeAndState";

	public static final String FIND_ALL_REQUESTS_BY_REQUEST_TYPE = "DatamartMaintenanceRequest.findAllRequestsByRequestType";
	public static final String FIND_ALL_REQUESTS_BY_STATE = "DatamartMaintenanceRequest.findAllRequestsByState";

	private Long _id;

	private int _requestType;

	private Calendar _requestDate;

	/**
	 * String twin of _requestDate. setRequestDate does not update it, so each must be set on its
	 * own.
	 */
	private String _requestDateS;

	private Long _itemDefinitionId;

	/**
	 * Holds one of PENDING, CANCEL_REQUEST or IN_PROCESS, but the setter takes any int without a
	 * check.
	 */
	private int _requestState;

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

	public Calendar getRequestDate()
	{
		return _requestDate;
	}

	public void setRequestDate(Calendar requestDate)
	{
		_requestDate = requestDate;
	}

	public String getRequestDateS()
	{
		return _requestDateS;
	}

	public void setRequestDateS(String requestDateS)
	{
		_requestDateS = requestDateS;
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
	 * @return the _requestState
	 */
	public int getRequestState()
	{
		return _requestState;
	}

	/**
	 * @param requestState the _requestState to set
	 */
	public void setRequestState(int requestState)
	{
		this._requestState = requestState;
	}

}
