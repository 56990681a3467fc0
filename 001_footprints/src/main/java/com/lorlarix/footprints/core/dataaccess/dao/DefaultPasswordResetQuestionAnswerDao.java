/*
 * Repository for PasswordResetQuestionAnswer rows with two named-query finders: one lists every
 * answer, the other lists the answers of one registered account.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.dataaccess.QueryParameter;
import com.lorlarix.footprints.core.domain.core.PasswordResetQuestionAnswer;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Default implementation of {@link PasswordResetQuestionAnswerDao}.
 */
@Repository("passwordResetQuestionAnswerDao")
public class DefaultPasswordResetQuestionAnswerDao extends DefaultBaseDao<PasswordResetQuestionAnswer> implements PasswordResetQuestionAnswerDao {

    public DefaultPasswordResetQuestionAnswerDao() {
        super(PasswordResetQuestionAnswer.class);
    }

    @Override
    public List<PasswordResetQuestionAnswer> findAll() {
        // Takes no parameters, so it returns every row the FIND_ALL query selects.
        return executeNamedQuery(PasswordResetQuestionAnswer.FIND_ALL);
    }

    @Override
    public List<PasswordResetQuestionAnswer> findAnsweredQuestionsByRegisteredAccountId(long id) {
        // Binds the account id under the name registeredAccountId, which the named query behind
        // FIND_ANSWERED_QUESTIONS_BY_REGISTERED_ACCOUNT_ID must declare.
        return executeNamedQuery(PasswordResetQuestionAnswer.FIND_ANSWERED_QUESTIONS_BY_REGISTERED_ACCOUNT_ID,
                new QueryParameter("registeredAccountId", id));
    }
}
