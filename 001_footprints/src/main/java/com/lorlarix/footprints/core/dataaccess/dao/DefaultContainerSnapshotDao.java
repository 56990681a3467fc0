/*
 * Reads and invalidates container snapshots. The container id is bound as the definitionId
 * parameter, and the VALID type is bound by its enum name, a String, not by the enum itself.
 * getContainerSnapshot and invalidateAllContainerSnapshots both go through findValidSnapshots and
 * differ only in the limit they pass. The availability check uses a separate count query.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.dataaccess.QueryParameter;
import com.lorlarix.footprints.core.domain.business.ContainerSnapshot;
import com.lorlarix.footprints.core.domain.business.ContainerSnapshotType;

import java.util.Arrays;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * DefaultContainerSnapshotDao class. A snapshot is available while its type is VALID; the newest
 * valid one is the one a revert uses.
 * 
 */
@Repository
public class DefaultContainerSnapshotDao extends DefaultBaseDao<ContainerSnapshot> implements ContainerSnapshotDao {

    /** Constructor. */
    public DefaultContainerSnapshotDao() {
        super(ContainerSnapshot.class);
    }

    @Override
    public ContainerSnapshot getContainerSnapshot(long containerId) {
        // Asks for at most one row from offset 0. An empty result gives null rather than an
        // exception.
        List<ContainerSnapshot> snapshots = findValidSnapshots(containerId, 1);
        return snapshots.isEmpty() ? null : snapshots.get(0);
    }

    @Override
    public boolean isContainerSnapshotAvailable(long containerId) {
        Long count = executeSingleResultNamedQuery(ContainerSnapshot.IS_CONTAINER_SNAPSHOT_AVAILABLE,
                new QueryParameter("definitionId", containerId),
                new QueryParameter("snapshotType", ContainerSnapshotType.VALID.name()));
        // A null count is treated like zero, so true comes back only when at least one row was
        // counted.
        return count != null && count > 0;
    }

    @Override
    public void invalidateAllContainerSnapshots(long containerId) {
        // Passes -1 as the limit, where getContainerSnapshot passes 1.
        for (ContainerSnapshot snapshot : findValidSnapshots(containerId, -1)) {
            // Each snapshot is marked CORRUPT by enum name and written back with its own update
            // call.
            snapshot.setSnapshotType(ContainerSnapshotType.CORRUPT.name());
            update(snapshot);
        }
    }

    private List<ContainerSnapshot> findValidSnapshots(long containerId, int limit) {
        return executeNamedQueryWithLimits(ContainerSnapshot.FIND_CONTAINER_BY_ID_AND_SNAPSHOT_STATUS, Arrays.asList(
                new QueryParameter("definitionId", containerId),
                new QueryParameter("snapshotType", ContainerSnapshotType.VALID.name())), 0, limit);
    }
}
