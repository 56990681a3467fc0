package com.lorlarix.footprints.core.security;

import java.util.List;

/**
 * Authorization result returned by authorizer for the dynamic authorization with the resource identifiers list collected using
 * filter functions.
 *
 */
public class DynamicItemAuthorizationResult extends DefaultAuthorizationResult {

    private static final long serialVersionUID = -3547746052005535247L;

    private List<Long> _itemIds;

    /**
     * @return the ids of the items evaluated by the filter functions.
     */
    public List<Long> getItemIds() {
        return _itemIds;
    }

    /**
     * The list is stored as given, not copied.
     */
    public DynamicItemAuthorizationResult(AuthorizationStatus status, List<Long> itemIds) {
        super(status);
        _itemIds = itemIds;
    }

    @Override
    public boolean isAllowed() {
        // Status ALLOWED is not enough: a null or empty item list makes isAllowed false while
        // getStatus still reports ALLOWED.
        return super.isAllowed() && _itemIds != null && !_itemIds.isEmpty();
    }
}
