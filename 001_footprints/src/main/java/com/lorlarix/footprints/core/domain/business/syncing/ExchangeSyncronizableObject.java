package com.lorlarix.footprints.core.domain.business.syncing;

//Identity, change key and sync status shared by synchronized items
public interface ExchangeSyncronizableObject {
	/**
	 * ExchangeContact and ExchangeTask delegate these to the wrapped item. For a task, the status
	 * is its calendar status.
	 */
	String getId();
	void setId(String id);
	SyncItemStatus getStatus();
	void setStatus(SyncItemStatus status);
	String getChangeKey();
	void setChangeKey (String changeKey);
	String getLastModifiedTime();
	public void setLastModifiedTime(String lastModifiedTime);
}
