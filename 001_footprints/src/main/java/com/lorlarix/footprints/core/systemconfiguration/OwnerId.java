package com.lorlarix.footprints.core.systemconfiguration;

/**
 * Special, reserved owner IDs.
 */
public enum OwnerId {
    /** System owner ID. */
    SYSTEM(Long.valueOf(0L)),
    /** Tenant owner ID. */
    TENANT_PARTITION(Long.valueOf(1L));

    /** Internal numeric ID. */
    private final Long _id;

    /**
     * SYSTEM is 0 and TENANT_PARTITION is 1. ConfigurationInfo assigns SYSTEM's ID to every new
     * info object.
     */
    OwnerId(final Long id) {
        _id = id;
    }

    /**
     * Gets the object ID.
     *
     * @return objectID
     */
    public Long getId() {
        return _id;
    }

    /**
     * Gets object ID as long.
     *
     * @return object ID as long
     */
    public long longValue() {
        return _id.longValue();
    }
}
