/*
 * Creates CXF JAX-RS WebClients for the asset server's HTTPS REST interface, addressed from the
 * stored server name and port. Each client is authenticated with agent credentials resolved
 * freshly on every build. Those credentials come from the session user's system profile, looked up
 * under the ASSET_MANAGEMENT component context. When the profile has no asset user, the configured
 * default agent pair is used instead. Every client is given a Jackson JSON provider before it is
 * returned.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore;

import com.fasterxml.jackson.jaxrs.json.JacksonJaxbJsonProvider;
import com.lorlarix.footprints.business.assetmgmt.AssetManagementAdministrationService;
import com.lorlarix.footprints.core.domain.business.settings.AssetCoreServerInfo;
import com.lorlarix.footprints.core.domain.business.usermanagement.SystemProfile;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.cxf.configuration.jsse.TLSClientParameters;
import org.apache.cxf.jaxrs.client.JAXRSClientFactoryBean;
import org.apache.cxf.jaxrs.client.WebClient;
import org.apache.cxf.transport.http.HTTPConduit;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AssetCoreRestHelper {

    private static final String REST_API_PATH = "/api/1";
    @Autowired
    private UserManagementService _userManagementService;

    @Autowired
    private AssetManagementAdministrationService _assetManagementAdministrationService;

    public WebClient getRestClient(String apiPrefix) {
        final AssetCoreServerInfo serverInfo = _assetManagementAdministrationService.getAssetCoreServerConfiguration();
        String path = "https://" + serverInfo.getServerName() + ":" + serverInfo.getPortNumber() + apiPrefix;
        return buildRestClient(serverInfo, path);
    }

    public WebClient getRestClient() {
        final AssetCoreServerInfo serverInfo = _assetManagementAdministrationService.getAssetCoreServerConfiguration();

        String path = "https://" + serverInfo.getServerName() + ":" + serverInfo.getPortNumber() + REST_API_PATH;
        return buildRestClient(serverInfo, path);
    }

    private void configureSSLOnTheClient(WebClient client) {
        HTTPConduit conduit = WebClient.getConfig(client).getHttpConduit();
        TLSClientParameters params = conduit.getTlsClientParameters();
        if (params == null) {
            params = new TLSClientParameters();
            conduit.setTlsClientParameters(params);
        }
        params.setTrustManagers(new TrustManager[] { new X509TrustManager() {

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }

            @Override
            public void checkClientTrusted(X509Certificate[] certs, String authType) {
                NopUtils.unused(authType, certs);
            }

            @Override
            public void checkServerTrusted(X509Certificate[] certs, String authType) {
                NopUtils.unused(authType, certs);
            }
        } });
        params.setDisableCNCheck(true);

    }

    /**
     * Returns a two-element array, username at index 0 and password at index 1. A null or empty
     * profile username replaces both values with the configured defaults, so a profile username is
     * never paired with the default password.
     */
    protected String[] getAgentCredentials(AssetCoreServerInfo serverInfo) {
        // Held in a final local so the anonymous callback below can capture it.
        final ApplicationUser appUser = SystemSessionContext.getUser();

        SessionContextExecutionCallback<SystemProfile> searchUserProfile = new SessionContextExecutionCallback<SystemProfile>() {

            @Override
            public SystemProfile execute() {
                return _userManagementService.findUserSystemProfile(appUser);
            }
        };
        final SystemProfile userSystemProfile = SessionContextExecutionCallbackUtils.executeWithComponentContext(
                SystemComponent.ASSET_MANAGEMENT, searchUserProfile);

        String agentUsername = userSystemProfile.getAssetCoreUser();
        String agentPassword = userSystemProfile.getAssetCorePassword();

        if ((agentUsername == null) || agentUsername.isEmpty()) {
            agentUsername = serverInfo.getDefaultAgentUsername();
            agentPassword = serverInfo.getDefaultAgentPassword();
        }
        return new String[] { agentUsername, agentPassword };
    }

    /**
     * Credentials are resolved on each build, so a client reflects the session user at the moment
     * it is created, not when the bean was created.
     */
    private WebClient buildRestClient(AssetCoreServerInfo serverInfo, String factoryAddress) {
        String[] agentCredentials = getAgentCredentials(serverInfo);

        JAXRSClientFactoryBean factory = new JAXRSClientFactoryBean();
        factory.setUsername(agentCredentials[0]);
        factory.setPassword(agentCredentials[1]);
        // Registers Jackson so request and response bodies are mapped to and from JSON.
        factory.setProvider(new JacksonJaxbJsonProvider());
        factory.setAddress(factoryAddress);

        WebClient client = factory.createWebClient();

        // The HTTP conduit is read from the created client's configuration, so this step has to
        // follow createWebClient.
        configureSSLOnTheClient(client);

        return client;
    }
}
