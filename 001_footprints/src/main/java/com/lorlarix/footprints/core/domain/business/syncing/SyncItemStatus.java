/*
 * The three kinds of change a synced item can carry: created, modified or deleted.
 */
package com.lorlarix.footprints.core.domain.business.syncing;

public enum SyncItemStatus {
	CREATED, MODIFIED, DELETED

}
