package com.lorlarix.footprints.core.domain.business;

/**
 * Enum containing the different types for <code>Container</code> snapshots. They are enums defined to indicate status
 * unlike the ones in {@link ContainerSnapshotStatus} which is reserved for return messages for snapshot/revert operations. 
 * 
 */
public enum ContainerSnapshotType {
    /**
     * Indicates that the snapshot entry is taken but is still in progress and other conflicting operations should be prevented until it completes.  
     */
    TAKE_IN_PROGRESS,
    /**
     * Indicates that the snapshot entry is taken and is valid. 
     */
    VALID, 
    /**
     * Indicates that the snapshot entry is corrupted or invalid. 
     */
    CORRUPT,
    /**
     * Indicates that a revert to the snapshot is in progress.  
     */
    REVERT_IN_PROGRESS;
}
