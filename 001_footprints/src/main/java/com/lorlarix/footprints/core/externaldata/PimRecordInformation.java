package com.lorlarix.footprints.core.externaldata;

import com.lorlarix.footprints.core.domain.AggregateDynamicItem;

/**
 * Information for a Synchronized Record.
 */
public class PimRecordInformation extends PimInformation {
	private static final long serialVersionUID = 5966052538662611036L;

	/**
	 * Find by external id query.
	 */
	public static final String FIND_BY_EXTERNAL_ID = "PimRecordInformation.findByExternalId";

	/**
	 * Find by internal id query.
	 */
	public static final String FIND_BY_INTERNAL_ID = "PimRecordInformation.findByInternalId";

	/**
	 * Both ids are primitive longs and read 0 when never set, unlike the String internal id of
	 * PimAppointmentInformation. The query-name constants above are prefixed with this class name
	 * to keep them apart from the appointment queries.
	 */
	private long _internalId;
	private long _itemDefinitionId;
	private AggregateDynamicItem _dynamicItem;

	/**
	 * Gets the internal id.
	 * 
	 * @return the internal id.
	 */
	public long getInternalId() {
		return _internalId;
	}

	/**
	 * Sets the internal id.
	 * 
	 * @param internalId the internal id.
	 */
	public void setInternalId(long internalId) {
		_internalId = internalId;
	}

	/**
	 * Gets the item definition id.
	 * 
	 * @return the item definition id.
	 */
	public long getItemDefinitionId() {
		return _itemDefinitionId;
	}

	/**
	 * Sets the item definition id.
	 * 
	 * @param itemDefinitionId the item definition id.
	 */
	public void setItemDefinitionId(long itemDefinitionId) {
		_itemDefinitionId = itemDefinitionId;
	}

	/**
	 * Gets the dynamic item.
	 * 
	 * @return the dynamic item.
	 */
	public AggregateDynamicItem getDynamicItem() {
		return _dynamicItem;
	}

	/**
	 * Sets the dynamic item.
	 * 
	 * @param dynamicItem the dynamic item.
	 */
	public void setDynamicItem(AggregateDynamicItem dynamicItem) {
		_dynamicItem = dynamicItem;
	}
}
