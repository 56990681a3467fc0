package com.lorlarix.footprints.business.calendar.pimsync;

import com.lorlarix.footprints.core.domain.business.syncing.PimServiceType;

/**
 * Builds a CalendarPimSyncManager for a given PimServiceType for one of three uses: syncing,
 * checking a user, or checking impersonation. Only the sync variant takes the email address to
 * impersonate. The impersonation check takes neither that address nor the custom string for agent
 * public events shown as private externally. All three share the proxy credentials, the custom web
 * service URI, the domain and the user's address.
 */
public interface PimServiceFactory {

    /**
     * @param pimServerType
     *            {@link PimServiceType}
     * @param webProxyUser
     *            String
     * @param webProxyPassword
     *            String
     * @param customWebServiceUri
     *            String
     * @param userDomain
     *            String
     * @param userEmailAddress
     *            String
     * @param impersonatedEmailAddress
     *            String
     * @param agentPublicToExternalPrivateEventsCustomString
     *            String
     * @return {@link CalendarPimSyncManager}
     */
    CalendarPimSyncManager getSyncService(PimServiceType pimServerType, String webProxyUser, String webProxyPassword,
                    String customWebServiceUri, String userDomain, String userEmailAddress, String impersonatedEmailAddress,
                    String agentPublicToExternalPrivateEventsCustomString);

    /**
     * @param pimServerType
     *            {@link PimServiceType}
     * @param webProxyUser
     *            String
     * @param webProxyPassword
     *            String
     * @param customWebServiceUri
     *            String
     * @param userDomain
     *            String
     * @param userEmailAddress
     *            String
     * @param agentPublicToExternalPrivateEventsCustomString
     *            String
     * @return {@link CalendarPimSyncManager}
     */
    CalendarPimSyncManager getUserCheckService(PimServiceType pimServerType, String webProxyUser, String webProxyPassword, String customWebServiceUri,
                    String userDomain, String userEmailAddress, String agentPublicToExternalPrivateEventsCustomString);

    /**
     * @param pimServerType
     *            {@link PimServiceType}
     * @param webProxyUser
     *            String
     * @param webProxyPassword
     *            String
     * @param customWebServiceUri
     *            String
     * @param userDomain
     *            String
     * @param userEmailAddress
     *            String
     * @return {@link CalendarPimSyncManager}
     */
    CalendarPimSyncManager getImpersonationCheckService(PimServiceType pimServerType, String webProxyUser, String webProxyPassword,
                    String customWebServiceUri, String userDomain, String userEmailAddress);
}
