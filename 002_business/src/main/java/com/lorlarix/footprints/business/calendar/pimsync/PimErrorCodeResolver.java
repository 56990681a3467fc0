/*
 * Maps an exception raised while syncing with an external calendar server to a sync error code. It
 * does this by looking for fixed substrings in the exception message, and the result depends on
 * the service type. Only ExchangeGeneralException is inspected; any other error, including null,
 * yields the caller's default code. For example, EXCHANGE with a message containing
 * "ErrorImpersonationDenied" gives NO_EXCHANGE_IMPERSONATION_RIGHTS, and a null type with "500" in
 * the message gives GENERAL_500_ERROR.
 */
package com.lorlarix.footprints.business.calendar.pimsync;

import com.lorlarix.footprints.core.domain.business.syncing.PimServiceType;

import jec.ExchangeGeneralException;

import org.apache.commons.lang3.Validate;

public final class PimErrorCodeResolver {

    static final String SERVER_500_ERROR = "500";
    static final String EWSJ_IMPERSONATION_ERROR_INDICATOR_1 = "ErrorImpersonateUserDenied";
    static final String EWSJ_IMPERSONATION_ERROR_INDICATOR_2 = "ErrorImpersonationDenied";

    /**
     * The protected constructor blocks instantiation from unrelated code, since the class is used
     * only through its static method.
     */
    protected PimErrorCodeResolver() {
    }

    @SuppressWarnings("PMD.UnnecessaryParentheses")
    public static CalendarPimSyncServiceErrorCode resolveError(PimServiceType pimServerType, CalendarPimSyncServiceErrorCode defaultErrorCode, Throwable error) {
        Validate.notNull(defaultErrorCode, "Default Error Code cannot be null.");
        if ((error != null) && (error instanceof ExchangeGeneralException)) {
            String message = error.getMessage();
            if ((pimServerType != null) && (pimServerType == PimServiceType.EXCHANGE)) {
                // The impersonation markers are checked before "500", so a message that contains
                // both yields the rights code, not the 500 code.
                if (message.contains(EWSJ_IMPERSONATION_ERROR_INDICATOR_1) || message.contains(EWSJ_IMPERSONATION_ERROR_INDICATOR_2)) {
                    return CalendarPimSyncServiceErrorCode.NO_EXCHANGE_IMPERSONATION_RIGHTS;
                } else if (message.contains(SERVER_500_ERROR)) {
                    return CalendarPimSyncServiceErrorCode.EXCHANGE_500_ERROR;
                }
            }
            if ((pimServerType != null) && (pimServerType == PimServiceType.OFFICE365)) {
                if (message.contains(EWSJ_IMPERSONATION_ERROR_INDICATOR_1) || message.contains(EWSJ_IMPERSONATION_ERROR_INDICATOR_2)) {
                    return CalendarPimSyncServiceErrorCode.NO_OFFICE365_IMPERSONATION_RIGHTS;
                } else if (message.contains(SERVER_500_ERROR)) {
                    return CalendarPimSyncServiceErrorCode.OFFICE365_500_ERROR;
                }
            }
            // Only a null service type reaches the general 500 code. A type other than EXCHANGE or
            // OFFICE365 falls through to the default even when the message contains "500".
            if ((pimServerType == null) && (message.contains(SERVER_500_ERROR))) {
                return CalendarPimSyncServiceErrorCode.GENERAL_500_ERROR;
            }
        }
        return defaultErrorCode;
    }
}
