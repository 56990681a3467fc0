/*
 * Data access for per-container snapshots: fetch one, check whether one is available, and
 * invalidate every snapshot of a container.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.business.ContainerSnapshot;

public interface ContainerSnapshotDao extends BaseDao<ContainerSnapshot> {
    ContainerSnapshot getContainerSnapshot(long containerId);

    boolean isContainerSnapshotAvailable(long containerId);

    void invalidateAllContainerSnapshots(long containerId);
}
