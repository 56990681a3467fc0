/*
 * Registers external users and resets their Active Directory passwords over LDAP. Registration
 * finds the user by sAMAccountName and binds as that entry's distinguished name with the given
 * password to prove the credentials. It then updates or creates the stored registration. A reset
 * writes the new password to unicodePwd, clears the stored failed-attempt data and, if lockoutTime
 * is nonzero, sets it back to 0. Each outcome is reported by creating a ticket from a configured
 * template, and every LDAP context opened here is handed to the connection manager's disconnect in
 * a finally block.
 */
package com.lorlarix.footprints.business.passwordreset.external;

import com.lorlarix.footprints.business.passwordreset.ActiveDirectoryUserInformation;
import com.lorlarix.footprints.business.passwordreset.BasePasswordResetService;
import com.lorlarix.footprints.business.passwordreset.PasswordResetServiceErrorCode;
import com.lorlarix.footprints.business.passwordreset.PasswordResetServiceException;
import com.lorlarix.footprints.core.dataaccess.dao.PasswordResetRegisteredAccountDao;
import com.lorlarix.footprints.core.domain.business.settings.PasswordResetConfigurationInfo;
import com.lorlarix.footprints.core.domain.core.PasswordResetQuestionAnswer;
import com.lorlarix.footprints.core.domain.core.PasswordResetRegisteredAccount;
import com.lorlarix.footprints.core.externaldata.ExternalDataCertificateService;
import com.lorlarix.footprints.core.security.authentication.PasswordResetScope;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.infrastructure.framework.error.DefaultServiceError;
import com.lorlarix.footprints.infrastructure.framework.error.DefaultServiceException;
import com.lorlarix.footprints.infrastructure.utility.net.LdapConnectionManager;
import com.lorlarix.footprints.infrastructure.utility.net.LdapConnectionParameters;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Registered as the Spring bean externalPasswordResetService; configuration, ticket creation,
 * registration persistence and LOG come from the base class.
 */
@Service("externalPasswordResetService")
@DefaultServiceException("com.lorlarix.footprints.business.passwordreset.PasswordResetServiceException")
@DefaultServiceError(errorCodeClassName = "com.lorlarix.footprints.business.passwordreset.PasswordResetServiceErrorCode", errorCodeName = "PASSWORD_RESET_ERROR")
public class ExternalPasswordResetService extends BasePasswordResetService {

    /**
     * Attribute names requested from the directory entry during registration.
     */
    private static final String DISTINGUISHED_NAME = "distinguishedName";
    private static final String DISPLAY_NAME = "displayName";
    /**
     * The username is escaped before it is substituted into this filter, so it always matches one
     * literal sAMAccountName value.
     */
    private static final String USERNAME_FILTER = "(sAMAccountName=%s)";

    /**
     * The new password is written to this attribute as UTF-16LE bytes of the quoted string.
     */
    private static final String UNICODE_PASSWORD = "unicodePwd";
    private static final String UNICODE_CODE = "UTF-16LE";

    /**
     * A lockoutTime of "0" means not locked out; the same value is written back to unlock an
     * account.
     */
    private static final String LOCKOUT_TIME = "lockoutTime";
    private static final String ZERO_VALUE = "0";

    /**
     * Supplies the certificate stream used when opening LDAP connections.
     */
    @Autowired
    private ExternalDataCertificateService _externalDataCertificateService;
    @Autowired
    private LdapConnectionManager _ldapConnectionManager;
    @Autowired
    private PasswordResetRegisteredAccountDao _passwordResetRegisteredAccountDao;

    /**
     * External reset is available only when the configuration flag for it is set.
     */
    @Override
    protected boolean isPasswordResetEnabled() {
        return getPasswordResetConfigurationInfo().isExternalPasswordResetEnabled();
    }

    @Override
    protected PasswordResetScope getScope() {
        return PasswordResetScope.EXTERNAL;
    }

    @Override
    protected String getSubmitUrl() {
        return "/passwordreset/submit/external?";
    }

    @Override
    protected String getPasswordDescription() {
        return "Active Directory password";
    }

    @Override
    protected void registerUserCore(String username, String password, String email, List<PasswordResetQuestionAnswer> questionsWithAnswers) {
        ActiveDirectoryUserInformation activeDirectoryUserInformation = getAdUserInfo(username, password);
        PasswordResetRegisteredAccount registeredAccount =
                _passwordResetRegisteredAccountDao.findByExternalAccountName(username);
        String displayName = activeDirectoryUserInformation.getDisplayName();
        String distinguishedName = activeDirectoryUserInformation.getDistinguishedName();
        // An existing registration gets a fresh display name and distinguished name from the
        // directory; otherwise a new one is created with a null final argument.
        if (registeredAccount != null) {
            updateRegistration(registeredAccount, displayName, distinguishedName, email, questionsWithAnswers);
        } else {
            createRegistration(username, displayName, distinguishedName, email, questionsWithAnswers, null);
        }
    }

    @Override
    protected PasswordResetRegisteredAccount getRegisteredAccount(String username) {
        return _passwordResetRegisteredAccountDao.findByExternalAccountName(username);
    }

    // Runs outside a transaction; ticket creation and DB updates are guarded individually
    // so that their failures don't change the result of the password reset.
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public boolean resetPassword(String username, String newPassword) {
        // Validate.notEmpty throws for null or empty input before the try block, so these failures
        // propagate instead of returning false.
        Validate.notEmpty(username);
        Validate.notEmpty(newPassword);

        // The account may be null; clearFailedResetAttemptsInDB then fails inside its own catch,
        // which only logs it.
        PasswordResetRegisteredAccount user = _passwordResetRegisteredAccountDao.findByExternalAccountName(username);
        PasswordResetConfigurationInfo configuration = getPasswordResetConfigurationInfo();
        Long itemDefinitionId = configuration.getItemDefinitionId();

        LdapContext ldapContext = null;
        try {
            ldapContext = createLdapContext(configuration.getLdapConnectionParameters());
            // Only lockoutTime is requested, because the lockout check is the only reader of the
            // returned attributes; the modifications use the entry's name.
            SearchResult ldapEntry = lookupLdapUser(username, new String[]{LOCKOUT_TIME}, ldapContext);
            if (ldapEntry != null) {
                LOG.debug("Found " + ldapEntry.getNameInNamespace() + " user entry by " + username);
                // If the password write throws, control jumps to the outer catch, so the success
                // ticket and the clearing of failed attempts happen only after the write
                // succeeded.
                setPasswordAttribute(ldapContext, ldapEntry, newPassword);
                executeCreateTicket(configuration.getPasswordResetSuccessfulTemplateId(), itemDefinitionId);
                clearFailedResetAttemptsInDB(user);
                // A failed unlock is caught here, so the reset still returns true and only the
                // unsuccessful-unlock ticket is created.
                if (isAccountLockedOut(ldapEntry)) {
                    try {
                        unlockAccount(ldapContext, ldapEntry);
                        executeCreateTicket(configuration.getAccountUnlockSuccessfulTemplateId(), itemDefinitionId);
                    } catch (Throwable unlockException) {
                        LOG.error(unlockException, "Failed to unlock account");
                        executeCreateTicket(configuration.getAccountUnlockUnsuccessfulTemplateId(), itemDefinitionId);
                    }
                }
                return true;
            } else {
                LOG.error("User " + username + " not found by ldap search");
                executeCreateTicket(configuration.getPasswordResetUnsuccessfulTemplateId(), itemDefinitionId);
                return false;
            }
        } catch (Throwable t) {
            LOG.error(t, "Failed to reset password due to exception");
            executeCreateTicket(configuration.getPasswordResetUnsuccessfulTemplateId(), itemDefinitionId);
            return false;
        } finally {
            // Runs even when the connection was never opened, in which case ldapContext is still
            // null.
            _ldapConnectionManager.disconnect(ldapContext);
        }
    }

    // A failed DB update shouldn't interfere with the password reset.
    private void clearFailedResetAttemptsInDB(PasswordResetRegisteredAccount user) {
        try {
            user.setFailedResetCount(0);
            user.setFailedResetTimeStamp(null);
            _passwordResetRegisteredAccountDao.update(user);
        } catch (Throwable ex) {
            LOG.error(ex, "Failed to update the unsuccessful password reset attempt count");
        }
    }

    /**
     * Ticket failures are logged and swallowed, so they never change a reset's result;
     * createTicket takes the item definition id first and the template id second, the reverse of
     * this method's parameters.
     */
    private void executeCreateTicket(Long templateId, Long itemDefinitionId) {
        try {
            SessionContextExecutionCallback<Object> callback = () -> {
                createTicket(itemDefinitionId, templateId);
                return null;
            };
            // The ticket is created inside the PASSWORD_RESET component context.
            SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.PASSWORD_RESET, callback);
        } catch (Throwable th) {
            LOG.error(th, "Failed to create a ticket during external password reset attempt");
        }
    }

    private LdapContext createLdapContext(LdapConnectionParameters ldapConnectionParameters) {
        // The certificate is looked up by the id held in the connection parameters.
        Long certificateId = ldapConnectionParameters.getCertificate();
        InputStream certificateInputStream = _externalDataCertificateService.getCertificateInputStreamById(certificateId);
        return _ldapConnectionManager.connect(ldapConnectionParameters, certificateInputStream);
    }

    /**
     * Used for the credential check: the bind happens when the context is constructed, so a bad
     * password surfaces as a NamingException here.
     */
    private LdapContext createLdapContext(Properties enviroment) throws NamingException {
        // no request controls are passed
        return new InitialLdapContext(enviroment, null);
    }

    private ActiveDirectoryUserInformation getAdUserInfo(String username, String password) {
        LdapContext ldapContext = null;

        try {
            LdapConnectionParameters ldapConnectionParameters = getPasswordResetConfigurationInfo().getLdapConnectionParameters();

            ldapContext = createLdapContext(ldapConnectionParameters);
            String[] attrIDs = {DISTINGUISHED_NAME, DISPLAY_NAME};
            // Only the distinguished name and display name are requested.
            SearchResult ldapEntry = lookupLdapUser(username, attrIDs, ldapContext);

            if (ldapEntry == null) {
                LOG.error("User not found in active directory: " + username);
                throw new PasswordResetServiceException(PasswordResetServiceErrorCode.INVALID_USER_CREDENTIALS);
            }

            LOG.debug("Found " + ldapEntry.getNameInNamespace() + " user entry by " + username);

            Attributes attributes = ldapEntry.getAttributes();
            String distinguishedName = attributes.get(DISTINGUISHED_NAME).get().toString();

            // The service connection's environment is reused, so the credential bind targets the
            // same server with the same settings, and only the principal and credentials are
            // replaced.
            Properties environment = (Properties) ldapContext.getEnvironment();
            validateActiveDirectoryUserCredentials(environment, distinguishedName, password);

            ActiveDirectoryUserInformation user = new ActiveDirectoryUserInformation();
            user.setUsername(username);
            user.setDistinguishedName(distinguishedName);
            user.setDisplayName(attributes.get(DISPLAY_NAME).get().toString());
            return user;

        } catch (NamingException e) {
            // Directory errors from the search or the environment read are reported as a general
            // PASSWORD_RESET_ERROR, unlike credential problems.
            LOG.error("Failed to get user {0} from ldap, details: {1}", username, e.getMessage());
            throw new PasswordResetServiceException(PasswordResetServiceErrorCode.PASSWORD_RESET_ERROR, e);
        } finally {
            _ldapConnectionManager.disconnect(ldapContext);
        }
    }

    /**
     * Opening a context as the user is the whole check; the context is closed at once, and its
     * success means the password is valid.
     */
    private void validateActiveDirectoryUserCredentials(Properties enviroment, String distinguishedName, String password) {
        enviroment.put(Context.SECURITY_PRINCIPAL, distinguishedName);
        enviroment.put(Context.SECURITY_CREDENTIALS, password);

        LdapContext ldapContext = null;
        try {
            ldapContext = createLdapContext(enviroment);
        } catch (NamingException ex) {
            LOG.info("Invalid password for user " + distinguishedName + " cause: " + ex.getMessage());
            // Uses the same error code as an unknown user, so the caller cannot tell the two cases
            // apart.
            throw new PasswordResetServiceException(PasswordResetServiceErrorCode.INVALID_USER_CREDENTIALS);
        } finally {
            _ldapConnectionManager.disconnect(ldapContext);
        }
    }

    /**
     * A missing attribute or a value of "0" means not locked; any other value, such as a nonzero
     * lockout timestamp, counts as locked.
     */
    private boolean isAccountLockedOut(SearchResult searchResult) throws NamingException {
        Attribute lockoutTime = searchResult.getAttributes().get(LOCKOUT_TIME);
        return lockoutTime != null && !ZERO_VALUE.equals(lockoutTime.get().toString());
    }

    private void unlockAccount(LdapContext ldapContext, SearchResult searchResult) throws NamingException {
        ModificationItem[] mods = getUnlockModifications();
        // The entry's name from the search result is passed to modifyAttributes, where it names
        // the entry relative to the context.
        ldapContext.modifyAttributes(searchResult.getName(), mods);
        LOG.debug("Lockout time attribute modification call succeed");
    }

    private ModificationItem[] getUnlockModifications() {
        ModificationItem[] mods = new ModificationItem[1];
        // Replacing rather than removing lockoutTime makes the write the same whether or not the
        // attribute already has a value.
        mods[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute(LOCKOUT_TIME, ZERO_VALUE));
        return mods;
    }

    private void setPasswordAttribute(LdapContext ldapContext, SearchResult searchResult, String newPassword) throws NamingException, UnsupportedEncodingException {
        ModificationItem[] mods = getPasswordModifications(newPassword);
        ldapContext.modifyAttributes(searchResult.getName(), mods);
        LOG.debug("Password attribute modification call succeed");
    }

    private ModificationItem[] getPasswordModifications(String newPassword) throws UnsupportedEncodingException {
        // the new password must be enclosed in quotation marks
        String newQuotedPassword = "\"" + newPassword + "\"";
        byte[] newUnicodePassword = newQuotedPassword.getBytes(UNICODE_CODE);

        ModificationItem[] mods = new ModificationItem[1];
        mods[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute(UNICODE_PASSWORD, newUnicodePassword));
        return mods;
    }

    /**
     * Searches the whole subtree under the context's base and returns only the first match, or
     * null when nothing matches.
     */
    private SearchResult lookupLdapUser(String username, String[] attributes, LdapContext ldapContext) throws NamingException {
        SearchControls constraints = new SearchControls();
        constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
        // With null attributes, the search controls keep their default and return all attributes.
        if (attributes != null) {
            constraints.setReturningAttributes(attributes);
        }

        String searchFilter = String.format(USERNAME_FILTER, escapeLdapFilterValue(username));
        NamingEnumeration<SearchResult> search = ldapContext.search("", searchFilter, constraints);
        return search.hasMore() ? search.next() : null;
    }

    // Escapes characters with special meaning in LDAP search filters (RFC 4515).
    private static String escapeLdapFilterValue(String value) {
        // A null value stays null, which String.format would then render as the text null in the
        // filter.
        if (value == null) {
            return null;
        }
        StringBuilder escaped = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            switch (c) {
                case '\\':
                    escaped.append("\\5c");
                    break;
                case '*':
                    escaped.append("\\2a");
                    break;
                case '(':
                    escaped.append("\\28");
                    break;
                case ')':
                    escaped.append("\\29");
                    break;
                case '\0':
                    escaped.append("\\00");
                    break;
                default:
                    escaped.append(c);
            }
        }
        return escaped.toString();
    }
}
