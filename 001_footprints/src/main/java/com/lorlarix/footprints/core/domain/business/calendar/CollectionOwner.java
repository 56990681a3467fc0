/*
 * Tells whether a root calendar collection belongs to a user or a workspace. The private
 * constructor leaves the two factories as the only way to build one. Both fields are final, so an
 * owner never changes after it is created.
 */
package com.lorlarix.footprints.core.domain.business.calendar;

/**
 * The owner of a root calendar collection: a user or a workspace (by definition id).
 */
public final class CollectionOwner {

    private final Long _ownerId;
    /**
     * The meaning of the owner id depends on this flag: it is a user id when the flag is true and
     * a workspace definition id when it is false.
     */
    private final boolean _userOwner;

    private CollectionOwner(Long ownerId, boolean userOwner) {
        _ownerId = ownerId;
        _userOwner = userOwner;
    }

    public static CollectionOwner getUserOwner(Long userId) {
        return new CollectionOwner(userId, true);
    }

    public static CollectionOwner getWorkspaceOwner(Long workspaceDefinitionId) {
        return new CollectionOwner(workspaceDefinitionId, false);
    }

    public Long getOwnerId() {
        return _ownerId;
    }

    public boolean isUserOwner() {
        return _userOwner;
    }

    @Override
    public String toString() {
        // For example, getUserOwner(42L) prints "user 42" and getWorkspaceOwner(7L) prints
        // "workspace 7".
        return (_userOwner ? "user " : "workspace ") + _ownerId;
    }
}
