/*
 * Holds the state of an external change subscription: its type, plus an id and a watermark each
 * for created, modified and deleted items. Every value starts as null and stays so until its
 * setter is called. setType belongs to this class alone, not to the SyncSubscription interface, so
 * code that sees only the interface can read the type but cannot change it.
 */
package com.lorlarix.footprints.business.calendar.pimsync;

import com.lorlarix.footprints.core.domain.business.syncing.SubscriptionType;
import com.lorlarix.footprints.core.domain.business.syncing.SyncSubscription;

public class ExchangeSubscription implements SyncSubscription {

	/**
	 * Can be set only through this class, not through SyncSubscription.
	 */
	private SubscriptionType _type;
	/**
	 * The created, modified and deleted groups each keep an id and a watermark, and the setters
	 * change them independently.
	 */
	private String _createdId;
	private String _createdWatermark;
	private String _modifiedId;
	private String _modifiedWatermark;
	private String _deletedId;
	private String _deletedWatermark;

	@Override
	public String getCreatedId() {
		return _createdId;
	}

	@Override
	public String getCreatedWatermark() {
		return _createdWatermark;
	}

	@Override
	public String getModifedId() {
		return _modifiedId;
	}

	@Override
	public String getModifiedWatermark() {
		return _modifiedWatermark;
	}

	@Override
	public String getDeletedId() {
		return _deletedId;
	}

	@Override
	public String getDeletedWatermark() {
		return _deletedWatermark;
	}

	@Override
	public void setCreatedId(final String id) {
		_createdId = id;
	}

	@Override
	public void setCreatedWatermark(final String watermark) {
		_createdWatermark = watermark;
	}

	@Override
	public void setModifedId(final String id) {
		_modifiedId = id;
	}

	@Override
	public void setModifiedWatermark(final String watermark) {
		_modifiedWatermark = watermark;
	}

	@Override
	public void setDeletedId(final String id) {
		_deletedId = id;
	}

	@Override
	public void setDeletedWatermark(final String watermark) {
		_deletedWatermark = watermark;
	}

	@Override
	public SubscriptionType getType() {
		return _type;
	}

	public void setType(final SubscriptionType type) {
		_type = type;
	}
}
