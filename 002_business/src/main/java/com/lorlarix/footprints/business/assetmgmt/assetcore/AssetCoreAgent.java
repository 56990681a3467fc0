/*
 * Wraps the inherited agent proxy so that every action it performs carries a login name. That name
 * is chosen from either the default agent user or the integration user given at construction. All
 * performAction overloads funnel into the one taking an explicit login, which adds fixed
 * parameters and hands them to the inherited PerformAction.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore;

import com.numara.network.utils.AgentXmlProxy;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class AssetCoreAgent extends AgentXmlProxy {

    private String _defaultAgentUserName;
    private String _integrationUserName;

    public String getDefaultAgentUserName() {
        return this._defaultAgentUserName;
    }

    public String getIntegrationUserName() {
        return this._integrationUserName;
    }

    /**
     * The integration user name is both passed to the superclass and kept here so that the
     * fallback overload can reuse it.
     */
    public AssetCoreAgent(String deviceGuid, String host, int port, String integrationUserName, String integrationPassword, String defaultAgentUserName) {
        super(deviceGuid, host, port, integrationUserName, integrationPassword);
        this._integrationUserName = integrationUserName;
        this._defaultAgentUserName = defaultAgentUserName;
    }

    /**
     * Calls the performAction using the default asset admin user location login.
     */
    public boolean performAction(String action, Map<String, Object> parametersByName) {
        return this.performAction(action, parametersByName, this.getDefaultAgentUserName());
    }

    /**
     * Calls the <code>performAction</code> using the integration user (ability user) when there is no default asset admin user.
     */
    public boolean performAction(String action, Map<String, Object> parametersByName, boolean useIntegrationWhenDefaultUserIsEmpty) {
        // StringUtils.isEmpty treats null and "" alike, so either default value triggers the
        // integration fallback when the flag is set. Otherwise the call goes through the
        // two-argument overload and uses the default user.
        if (useIntegrationWhenDefaultUserIsEmpty && (StringUtils.isEmpty(this.getDefaultAgentUserName()))) {
            return this.performAction(action, parametersByName, this.getIntegrationUserName());
        } else {
            return this.performAction(action, parametersByName);
        }
    }

    public boolean performAction(String action, Map<String, Object> parameteresByName, String userLogin) {
        // Writes into the caller's map and replaces any existing FPLogin or Validation entry, so
        // the map must accept put.
        parameteresByName.put("FPLogin", userLogin);
        parameteresByName.put("Validation", 1);
        return super.PerformAction(action, parameteresByName);
    }
}
