/*
 * Repository for PasswordResetRegisteredAccount rows. It offers a paged listing, a count of
 * registered users, and single-row look-ups by application user id or by external account name,
 * all run as named queries of DefaultBaseDao.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.dataaccess.QueryParameter;
import com.lorlarix.footprints.core.domain.core.PasswordResetRegisteredAccount;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.Validate;
import org.springframework.stereotype.Repository;

/**
 * Default implementation of {@link PasswordResetRegisteredAccountDao}.
 */
@Repository("passwordResetRegisteredAccountDao")
public class DefaultPasswordResetRegisteredAccountDao extends DefaultBaseDao<PasswordResetRegisteredAccount> implements PasswordResetRegisteredAccountDao {

    public DefaultPasswordResetRegisteredAccountDao() {
        super(PasswordResetRegisteredAccount.class);
    }

    @Override
    public List<PasswordResetRegisteredAccount> findAll(int firstResult, int maxResults) {
        // An empty parameter list is passed because the listing query binds nothing. firstResult
        // and maxResults go straight to the paging helper; for example, 20 and 10 ask for the
        // third page of ten.
        return executeNamedQueryWithLimits(PasswordResetRegisteredAccount.FIND_ALL, new ArrayList<QueryParameter>(0),
                firstResult, maxResults);
    }

    @Override
    public int countRegisteredUsers() {
        Long count = executeSingleResultNamedQuery(PasswordResetRegisteredAccount.COUNT_ALL_REGISTERED_USERS);
        // The Long count is narrowed with intValue, so a value above Integer.MAX_VALUE would not
        // survive the conversion. A null result would throw NullPointerException.
        return count.intValue();
    }

    @Override
    public PasswordResetRegisteredAccount findByApplicationUserId(long id) {
        // Binds the id as applicationUserId for a single-result query.
        return executeSingleResultNamedQuery(PasswordResetRegisteredAccount.FIND_BY_APPLICATION_USER_ID,
                new QueryParameter("applicationUserId", id));
    }

    /**
     * {@inheritDoc} External accounts are those with no application user.
     */
    @Override
    public PasswordResetRegisteredAccount findByExternalAccountName(String externalAccountName) {
        // A null name makes Validate throw NullPointerException before the query runs.
        Validate.notNull(externalAccountName);
        return executeSingleResultNamedQuery(PasswordResetRegisteredAccount.FIND_BY_EXTERNAL_ACCOUNT_NAME,
                new QueryParameter("externalAccountName", externalAccountName));
    }
}
