/*
 * Chooses the Exchange or Office 365 connection manager for a full sync, a user connection check
 * or an impersonation check, based on the PimServiceType. The Exchange variants take a domain and,
 * where used, a sync account. The Office 365 variants take an access token instead. Any other type
 * throws CalendarPimSyncServiceException with INVALID_PIM_SERVICE_TYPE.
 */
package com.lorlarix.footprints.business.calendar.pimsync;

import com.lorlarix.footprints.core.domain.business.syncing.PimServiceType;

import org.springframework.stereotype.Service;

@Service(value= "pimServiceFactory")
public class DefaultPimServiceFactory implements PimServiceFactory {

	/**
	 * The EXCHANGE path ignores accessToken, and OFFICE365 ignores domain and syncAccount. Only
	 * this method puts the unsupported type's name into the exception.
	 */
	@Override
	public CalendarPimSyncManager getSyncService(PimServiceType pimServerType, String pimServerHost
			, String impersonationUserName, String impersonationUserPassword
			, String domain, String userName, String syncAccount, String accessToken) {
		switch (pimServerType) {
			case EXCHANGE :
				return ExchangeSyncManagerFactory.getExchangeSyncManager(pimServerHost, impersonationUserName
						, impersonationUserPassword, domain, userName, syncAccount);
			case OFFICE365:
				return ExchangeSyncManagerFactory.getOffice365SyncManager(pimServerHost, impersonationUserName
						, impersonationUserPassword, userName, accessToken);
				
			default:
				throw new CalendarPimSyncServiceException(CalendarPimSyncServiceErrorCode.INVALID_PIM_SERVICE_TYPE
						, pimServerType.toString());
		}
	}

	/**
	 * Checks the user's own credentials. syncAccount is used only for EXCHANGE, and accessToken
	 * only for OFFICE365.
	 */
	@Override
	public CalendarPimSyncManager getUserCheckService(PimServiceType type, String pimServerHost
			, String domain, String userName, String userPassword, String syncAccount, String accessToken) {
		switch (type) {
		case EXCHANGE :
			return ExchangeSyncManagerFactory.getExchangeUserConnectionCheckManager(pimServerHost, domain
					, userName, userPassword, syncAccount);
		case OFFICE365:
			return ExchangeSyncManagerFactory.getOffice365UserConnectionCheckManager(pimServerHost, userName
					, userPassword, accessToken);
			
		default:
			throw new CalendarPimSyncServiceException(CalendarPimSyncServiceErrorCode.INVALID_PIM_SERVICE_TYPE);
		}
	}

	/**
	 * Checks the impersonation account. domain is used only for EXCHANGE, and accessToken only for
	 * OFFICE365.
	 */
	@Override
	public CalendarPimSyncManager getImpersonationCheckService(PimServiceType type, String pimServerHost
			, String domain, String impersonationUserName, String impersonationUserPassword, String accessToken) {
		switch (type) {
		case EXCHANGE :
			return ExchangeSyncManagerFactory.getExchangeImpersonationConnectionCheckManager(pimServerHost
					, domain, impersonationUserName, impersonationUserPassword);
		case OFFICE365:
			return ExchangeSyncManagerFactory.getOffice365ImpersonationConnectionCheckManager(pimServerHost
					, impersonationUserName, impersonationUserPassword, accessToken);
			
		default:
			throw new CalendarPimSyncServiceException(CalendarPimSyncServiceErrorCode.INVALID_PIM_SERVICE_TYPE);
		}
	}
}
