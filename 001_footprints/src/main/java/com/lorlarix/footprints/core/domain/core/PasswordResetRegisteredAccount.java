/*
 * Mutable record of an account enrolled for password reset. It holds names and email, a
 * failed-reset counter with its timestamp, the list of question answers and the linked
 * ApplicationUser. Every field has a plain getter and setter with no checks. The class does not
 * override equals or hashCode, so instances compare by identity.
 */
package com.lorlarix.footprints.core.domain.core;

import com.lorlarix.footprints.core.domain.DomainObject;

import java.util.Date;
import java.util.List;

public class PasswordResetRegisteredAccount
    implements DomainObject
{
    private static final long serialVersionUID = 6169391884299875125L;

    /**
     * Identifier strings of the form PasswordResetRegisteredAccount.<name>. The value of
     * COUNT_ALL_REGISTERED_USERS ends in countRegisteredUsers, not in the constant's own wording,
     * so any lookup by string must use that value.
     */
    public static final String FIND_ALL = "PasswordResetRegisteredAccount.findAll";

    public static final String FIND_BY_APPLICATION_USER_ID = "PasswordResetRegisteredAccount.findByApplicationUserId";

    public static final String FIND_BY_EXTERNAL_ACCOUNT_NAME = "PasswordResetRegisteredAccount.findByExternalAccountName";

    public static final String COUNT_ALL_REGISTERED_USERS = "PasswordResetRegisteredAccount.countRegisteredUsers";

    private Long _id;

    @Override
    public Long getId()
    {
        return _id;
    }

    public void setId(Long id)
    {
        _id = id;
    }

    private String _name;

    public String getName()
    {
        return _name;
    }

    /**
     * The parameter is called accountName, but it is stored as the value returned by getName.
     */
    public void setName(String accountName)
    {
        _name = accountName;
    }

    private String _displayName;

    public String getDisplayName()
    {
        return _displayName;
    }

    public void setDisplayName(String displayName)
    {
        _displayName = displayName;
    }

    private String _distinguishedName;

    public String getDistinguishedName()
    {
        return _distinguishedName;
    }

    public void setDistinguishedName(String distinguishedName)
    {
        _distinguishedName = distinguishedName;
    }

    private String _email;

    public String getEmail()
    {
        return _email;
    }

    public void setEmail(String email)
    {
        _email = email;
    }

    /**
     * Starts at 0. No code here updates it together with the timestamp, so callers must keep the
     * counter and setFailedResetTimeStamp in step.
     */
    private int _failedResetCount;

    public int getFailedResetCount()
    {
        return _failedResetCount;
    }

    public void setFailedResetCount(int failedResetCount)
    {
        _failedResetCount = failedResetCount;
    }

    private Date _failedResetTimeStamp;

    public Date getFailedResetTimeStamp()
    {
        return _failedResetTimeStamp;
    }

    public void setFailedResetTimeStamp(Date failedResetTimeStamp)
    {
        _failedResetTimeStamp = failedResetTimeStamp;
    }

    /**
     * Null until setPasswordResetQuestionAnswers is called. The list is kept by reference, and the
     * getter returns that same list.
     */
    private List<PasswordResetQuestionAnswer> _passwordResetQuestionAnswers;

    public List<PasswordResetQuestionAnswer> getPasswordResetQuestionAnswers()
    {
        return _passwordResetQuestionAnswers;
    }

    public void setPasswordResetQuestionAnswers(List<PasswordResetQuestionAnswer> passwordResetQuestionAnswers)
    {
        _passwordResetQuestionAnswers = passwordResetQuestionAnswers;
    }

    /**
     * Null until setApplicationUser is called. Nothing here checks that the user matches the names
     * or email stored above.
     */
    private ApplicationUser _applicationUser;

    public ApplicationUser getApplicationUser()
    {
        return _applicationUser;
    }

    public void setApplicationUser(ApplicationUser applicationUser)
    {
        _applicationUser = applicationUser;
    }
}
