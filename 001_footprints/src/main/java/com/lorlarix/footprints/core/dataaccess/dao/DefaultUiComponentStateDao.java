/*
 * Stores and reads per-user UI component states, looked up by user id and state id in full or
 * light form. It also updates a state's stored value in place by id.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.dataaccess.QueryParameter;
import com.lorlarix.footprints.core.domain.business.usermanagement.UiComponentState;

import java.util.List;

import org.apache.commons.lang3.Validate;
import org.springframework.stereotype.Repository;

/**
 * Default implementation of {@link UiComponentStateDao}.
 */
@Repository("uiComponentStateDao")
public class DefaultUiComponentStateDao extends DefaultBaseDao<UiComponentState> implements UiComponentStateDao {

    public DefaultUiComponentStateDao() {
        super(UiComponentState.class);
    }

    @Override
    public List<UiComponentState> findAll() {
        return executeNamedQuery(UiComponentState.FIND_ALL);
    }

    @Override
    public UiComponentState findUiComponentStateByUserIdAndStateId(Long userId, String componentId) {
        Validate.notNull(userId);
        Validate.notNull(componentId);
        // The componentId argument is bound as stateId, and both keys are required.
        return executeSingleResultNamedQuery(UiComponentState.FIND_BY_USER_ID_AND_STATE_ID, new QueryParameter(
                "userId", userId), new QueryParameter("stateId", componentId));
    }

    @Override
    public UiComponentState findLightUiComponentStateByUserIdAndStateId(Long userId, String componentId) {
        Validate.notNull(userId);
        Validate.notNull(componentId);
        // Same keys as the full lookup, run over the light named query.
        return executeSingleResultNamedQuery(UiComponentState.FIND_LIGHT_BY_USER_ID_AND_STATE_ID,
                new QueryParameter("userId", userId), new QueryParameter("stateId", componentId));
    }

    @Override
    public void updateUiComponentStateValue(UiComponentState componentState) {
        Validate.notNull(componentState);
        Validate.notNull(componentState.getId());
        // Only stateValue is written, matched by id, so other changes on the passed object are not
        // saved here. The id must be set, while a null stateValue is passed through.
        executeNamedQueryUpdate("UiComponentState.updateStateValue", new QueryParameter("stateValue",
                componentState.getStateValue()), new QueryParameter("id", componentState.getId()));
    }
}
