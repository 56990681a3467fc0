package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.business.usermanagement.UiComponentState;

import java.util.List;

/**
 * Component ids are strings and user ids are Longs. The light lookup leaves out the large state,
 * so use it when only the id, version or flags are needed; updateUiComponentStateValue then writes
 * the state itself.
 */
public interface UiComponentStateDao extends BaseDao<UiComponentState> {

    /**
     * Find all entities
     *
     * @return List of entities
     */
    List<UiComponentState> findAll();

    /**
     * Find the UiComponent state for specific user and component
     *
     * @param userId      the user id
     * @param componentId the component state id
     * @return UiComponentState if exists
     */
    UiComponentState findUiComponentStateByUserIdAndStateId(Long userId, String componentId);

    /**
     * Find the light UiComponent state for specific user and component
     * Without the huge State field, just the number
     *
     * @param userId      the user id
     * @param componentId the component state id
     * @return UiComponentState if exists with the userId, id, tenantId, version, delete
     */
    UiComponentState findLightUiComponentStateByUserIdAndStateId(Long userId, String componentId);

    /**
     * Update the UiComponentState with huge filters only by batch update
     *
     * @param componentState the state to update
     */
    void updateUiComponentStateValue(UiComponentState componentState);
}
