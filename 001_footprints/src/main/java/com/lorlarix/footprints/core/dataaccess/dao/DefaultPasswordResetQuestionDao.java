/*
 * Repository for PasswordResetQuestion rows; its only method of its own lists all of them through
 * the named query PasswordResetQuestion.findAll.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.core.PasswordResetQuestion;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Default implementation of {@link PasswordResetQuestionDao}.
 */
@Repository("passwordResetQuestionDao")
public class DefaultPasswordResetQuestionDao extends DefaultBaseDao<PasswordResetQuestion> implements PasswordResetQuestionDao {

    public DefaultPasswordResetQuestionDao() {
        super(PasswordResetQuestion.class);
    }

    @Override
    public List<PasswordResetQuestion> findAll() {
        // The query name is written here as a literal, so it must match the name declared on the
        // entity exactly.
        return executeNamedQuery("PasswordResetQuestion.findAll");
    }
}
