/*
 * Declares one flag telling whether internal password reset is enabled.
 */
package com.lorlarix.footprints.business.passwordreset;

/**
 * Password reset settings.
 */
public interface PasswordResetAdministrationService {

    boolean isInternalPasswordResetEnabled();
}
