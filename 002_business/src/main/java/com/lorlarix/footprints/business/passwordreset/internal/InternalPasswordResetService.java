/*
 * Supplies the internal-login variant of the password reset flow by filling the hooks of
 * BasePasswordResetService: scope, submit URL, password description and an enabled flag read from
 * the reset configuration. Registration first checks the login and current password, then either
 * updates the user's registered account or creates one tied to the application user. Resetting
 * changes the password inside the PASSWORD_RESET component context and then opens a ticket using
 * the successful or unsuccessful template from the reset configuration. After a success it also
 * clears the failed-attempt counter on the registered account. Ticket and counter failures are
 * only logged, so they cannot change the returned result.
 */
package com.lorlarix.footprints.business.passwordreset.internal;

import com.lorlarix.footprints.business.passwordreset.BasePasswordResetService;
import com.lorlarix.footprints.business.passwordreset.PasswordResetServiceErrorCode;
import com.lorlarix.footprints.business.passwordreset.PasswordResetServiceException;
import com.lorlarix.footprints.core.dataaccess.dao.PasswordResetRegisteredAccountDao;
import com.lorlarix.footprints.core.domain.business.settings.PasswordResetConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.usermanagement.SystemProfile;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.PasswordResetQuestionAnswer;
import com.lorlarix.footprints.core.domain.core.PasswordResetRegisteredAccount;
import com.lorlarix.footprints.core.security.authentication.PasswordResetScope;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.core.usermanagement.UserManagementServiceException;
import com.lorlarix.footprints.core.usermanagement.UserUtils;
import com.lorlarix.footprints.infrastructure.framework.error.DefaultServiceError;
import com.lorlarix.footprints.infrastructure.framework.error.DefaultServiceException;

import java.util.List;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Implements password reset service for internal login.
 */
@Service("internalPasswordResetService")
@DefaultServiceException("com.lorlarix.footprints.business.passwordreset.PasswordResetServiceException")
@DefaultServiceError(errorCodeClassName="com.lorlarix.footprints.business.passwordreset.PasswordResetServiceErrorCode", errorCodeName="PASSWORD_RESET_ERROR")
public class InternalPasswordResetService extends BasePasswordResetService {

    /**
     * Used to check the current password during registration, to look users up by login under the
     * component context, and to change the password on reset.
     */
    @Autowired
    private UserManagementService _userManagementService;

    /**
     * Registered accounts are always looked up by application user id, never by login name.
     */
    @Autowired
    private PasswordResetRegisteredAccountDao _passwordResetRegisteredAccountDao;   

    @Override
    protected boolean isPasswordResetEnabled() {
        // Gates the whole flow on the internal-login flag of the shared password reset
        // configuration.
        return getPasswordResetConfigurationInfo().isInternalPasswordResetEnabled();
    }

    @Override
    protected PasswordResetScope getScope() {
        return PasswordResetScope.INTERNAL;
    }

    @Override
    protected String getSubmitUrl() {
        // The trailing question mark leaves the URL ready for query parameters to be appended
        // directly.
        return "/passwordreset/submit/internal?";
    }

    @Override
    protected String getPasswordDescription() {
        return "FootPrints password";
    }

    @Override
    protected void registerUserCore(String username, String password, String email, List<PasswordResetQuestionAnswer> questionsWithAnswers) {

        // making sure user exists and that his password is correct
        ApplicationUser applicationUser = null;
        // An unknown login is reported with INVALID_USER_CREDENTIALS, the same code as a wrong
        // password, so the caller cannot tell which of the two checks failed.
        try {
            applicationUser = UserUtils.getUserByLoginUnsecured(username);
        } catch (UserManagementServiceException ex) {
            LOG.debug("User not found by login: " + username, new Object[0]);
            throw new PasswordResetServiceException(PasswordResetServiceErrorCode.INVALID_USER_CREDENTIALS, ex);
        }
        // The password is verified before anything is read or written for registration, so wrong
        // credentials leave existing registration data untouched.
        if (!_userManagementService.validateUserPassword(applicationUser, password)) {
            LOG.debug("Invalid password for user:" + username, new Object[0]);
            throw new PasswordResetServiceException(PasswordResetServiceErrorCode.INVALID_USER_CREDENTIALS);
        }

        PasswordResetRegisteredAccount registeredAccount = _passwordResetRegisteredAccountDao.findByApplicationUserId(applicationUser.getId());
        SystemProfile userProfile = UserUtils.getUserSystemProfileUnsecured(applicationUser.getId());
        String displayName = userProfile.getUsername();
        // An existing registration for this application user is updated in place; otherwise a new
        // one is created and linked to applicationUser. The display name in both cases comes from
        // the system profile.
        if (registeredAccount != null) {
            updateRegistration(registeredAccount, displayName, null, email, questionsWithAnswers);
        } else {
            createRegistration(username, displayName, null, email, questionsWithAnswers, applicationUser);
        }
    }

    @Override
    protected PasswordResetRegisteredAccount getRegisteredAccount(String username) {
        // The user lookup runs under the PASSWORD_RESET component context rather than the caller's
        // session.
        ApplicationUser applicationUser = findByLoginAsComponentSession(username);
        return _passwordResetRegisteredAccountDao.findByApplicationUserId(applicationUser.getId());
    }

    private ApplicationUser findByLoginAsComponentSession(final String username) {
        // Wraps the secured getUserByLogin in a callback and returns whatever that callback
        // returns.
        return SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.PASSWORD_RESET, new SessionContextExecutionCallback<ApplicationUser>() {
            @Override
            public ApplicationUser execute() {
                return _userManagementService.getUserByLogin(username);
            }
        });
    }

    /**
     * NOT_SUPPORTED runs the method without a surrounding Spring transaction. A failure in a later
     * step, such as ticket creation, therefore cannot roll back the password change through a
     * shared transaction.
     */
    @Override
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public boolean resetPassword(String username, final String newPassword) {
        // Validate.notEmpty throws for a null or empty value, so blank input fails before any
        // lookup.
        Validate.notEmpty(username);
        Validate.notEmpty(newPassword);
        // The lookup sits outside the try block. An unknown user therefore propagates an exception
        // instead of returning false, and no failure ticket is created.
        final ApplicationUser applicationUser = UserUtils.getUserByLoginUnsecured(username);
        boolean success = false;
        try {
            // runs in the password reset component context
            SessionContextExecutionCallback<Object> callback = new SessionContextExecutionCallback<Object>() {
                @Override
                public Object execute() {
                    _userManagementService.changeUserPassword(applicationUser, newPassword);
                    return null;
                }
            };
            SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.PASSWORD_RESET, callback);
            success = true;
        } catch (Throwable resetException) {
            LOG.error(resetException, "Failed to reset password.", new Object[0]);
            try {
                SessionContextExecutionCallback<Object> ticketCallaback = new SessionContextExecutionCallback<Object>() {
                    @Override
                    public Object execute() {
                        PasswordResetConfigurationInfo configuration = getPasswordResetConfigurationInfo();
                        createTicket(configuration.getItemDefinitionId(), configuration.getPasswordResetUnsuccessfulTemplateId());
                        return null;
                    }
                };
                SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.PASSWORD_RESET, ticketCallaback);
            } catch (Throwable ticketCreationException) {
                LOG.error(ticketCreationException, "Failed to create a ticket for an unsuccessful internal password reset attempt.", new Object[0]);
            }
        }
        // The ticket and the counter reset sit in separate try blocks, so a ticket failure does
        // not stop the counter from being cleared.
        if (success) {
            try {
                SessionContextExecutionCallback<Object> ticketCallaback = new SessionContextExecutionCallback<Object>() {
                    @Override
                    public Object execute() {
                        PasswordResetConfigurationInfo configuration = getPasswordResetConfigurationInfo();
                        createTicket(configuration.getItemDefinitionId(), configuration.getPasswordResetSuccessfulTemplateId());
                        return null;
                    }
                };
                SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.PASSWORD_RESET, ticketCallaback);
            } catch (Throwable ticketCreationException) {
                LOG.error(ticketCreationException, "Failed to create a ticket for successful internal password reset.", new Object[0]);
            }
            try {
                // Sets the failed-reset count to 0 and the timestamp to null, then persists the
                // account. Any exception here is logged and the method still returns true.
                PasswordResetRegisteredAccount registeredAccount = _passwordResetRegisteredAccountDao.findByApplicationUserId(applicationUser.getId());
                registeredAccount.setFailedResetCount(0);
                registeredAccount.setFailedResetTimeStamp(null);
                _passwordResetRegisteredAccountDao.update(registeredAccount);
            } catch (Throwable ex) {
                LOG.error(ex, "Failed to update the unsuccessful password reset attempt count.", new Object[0]);
            }
        }
        // True only when the password-change callback completed without throwing.
        return success;
    }
}
