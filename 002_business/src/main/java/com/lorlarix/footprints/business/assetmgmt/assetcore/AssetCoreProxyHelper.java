/*
 * Builds agent proxies for the asset server from its stored configuration. The agent user is taken
 * from the session user's system profile when one is available, and otherwise from the configured
 * default. A static initialiser sets two JVM-wide system properties, an SSL level and a
 * certificate directory under the configuration folder, before any proxy can be built. Because
 * these are system properties, they apply to the whole process, not just to this bean.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore;

import com.numara.network.utils.AgentXmlProxy;
import com.lorlarix.footprints.business.assetmgmt.AssetManagementAdministrationService;
import com.lorlarix.footprints.core.domain.business.settings.AssetCoreServerInfo;
import com.lorlarix.footprints.core.domain.business.usermanagement.SystemProfile;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.infrastructure.utility.common.SystemInstanceInfo;

import java.io.File;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AssetCoreProxyHelper {

    private static final String PROPERTY_SSL_LEVEL_VALUE = "2";

    // SSL settings picked up by the agent proxy library
    static {
        System.setProperty("SslLevel", PROPERTY_SSL_LEVEL_VALUE);

        // The directory is the configuration folder path joined with "certs" using the platform
        // separator.
        String certificatePath = SystemInstanceInfo.getConfigurationFolderPath() + File.separator + "certs";
        System.setProperty("SslCertificatesDirectory", certificatePath);
    }

    @Autowired
    private UserManagementService _userManagementService;

    @Autowired
    private AssetManagementAdministrationService _assetManagementAdministrationService;

    @SuppressWarnings("deprecation")
    public AssetCoreAgent getProxy() {
        return getProxy(true);
    }

    /**
     * With useApplicationUser false, with no user in the session, or with a profile whose asset
     * user is null or empty, the configured default agent username is used instead.
     */
    public AssetCoreAgent getProxy(boolean useApplicationUser) {
        final AssetCoreServerInfo configInfo = _assetManagementAdministrationService.getAssetCoreServerConfiguration();
        String defaultAgentUsername = null;

        if (useApplicationUser) {
            final ApplicationUser aplicationUser = getApplicationUser();
            if (aplicationUser != null) {

                // The profile lookup is wrapped in a callback so that it runs under the
                // ASSET_MANAGEMENT component context rather than the caller's.
                SessionContextExecutionCallback<SystemProfile> callBack = new SessionContextExecutionCallback<SystemProfile>() {

                    @Override
                    public SystemProfile execute() {
                        return _userManagementService.findUserSystemProfile(aplicationUser);
                    }
                };

                SystemProfile userSystemProfile = SessionContextExecutionCallbackUtils.executeWithComponentContext(
                        SystemComponent.ASSET_MANAGEMENT, callBack);
                defaultAgentUsername = userSystemProfile.getAssetCoreUser();
            }
        }

        if (StringUtils.isEmpty(defaultAgentUsername)) {
            defaultAgentUsername = configInfo.getDefaultAgentUsername();
        }

        // The stored port is parsed with Integer.parseInt, so a non-numeric port setting throws
        // NumberFormatException; only the agent username is passed to the proxy, not an agent
        // password.
        return new AssetCoreAgent("", configInfo.getServerName(), Integer.parseInt(configInfo.getPortNumber()),
                configInfo.getIntegrationUsername(), configInfo.getIntegrationPassword(), defaultAgentUsername);
    }

    @SuppressWarnings("deprecation")
    public AgentXmlProxy getProxy(String server, String port, String username, String password) {
        return new AgentXmlProxy("", server, Integer.parseInt(port), username, password);
    }

    private ApplicationUser getApplicationUser() {
        return SystemSessionContext.getUser();
    }

}
