package com.lorlarix.footprints.core.domain.business;

/**
 * Enum describing the states of operations that can happen on <code>Container</code> snapshots, particularly
 * in relation to taking or reverting to snapshots.
 * 
 */
public enum ContainerSnapshotStatus {
    /**
     * Value to use when the operation has completed successfully.
     */
    SUCCESS, 
    /**
     * Value to use when a snapshot is available but not currently reflected in the current business data. 
     */
    NOT_PUBLISHED,
    /**
     * Indicates that no snapshot exists for the Id provided for the snapshot operation. 
     */
    SNAPSHOT_DOES_NOT_EXIST,
    /**
     * Value to use when a invalid definition Id provided for the snapshot/revert operation. 
     */
    INVALID_CONTAINER_DEFINITION_ID,
    /**
     * Indicates that there is an operation in progress for which conflicting operations are not allowed to be run. An example is two references to the same container definition attempting to take 
     * a container snapshot at the same time.  
     */
    OPERATION_IN_PROGRESS;
}
