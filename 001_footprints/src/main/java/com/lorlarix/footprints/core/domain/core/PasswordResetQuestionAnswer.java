/*
 * One security question with its answer for a user account, held as a mutable record with public
 * setters. Equality and hashing look only at the answer. Two records for different questions,
 * accounts or ids therefore compare equal when their answers match, and two records with null
 * answers also match.
 */
package com.lorlarix.footprints.core.domain.core;

import com.lorlarix.footprints.core.domain.DomainObject;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class PasswordResetQuestionAnswer
    implements DomainObject
{
    private static final long serialVersionUID = -6579173784221793074L;

    /**
     * Identifier strings of the form PasswordResetQuestionAnswer.<name>; nothing in this class
     * reads them.
     */
    public static final String FIND_ALL = "PasswordResetQuestionAnswer.findAll";

    public static final String FIND_ANSWERED_QUESTIONS_BY_REGISTERED_ACCOUNT_ID =
        "PasswordResetQuestionAnswer.findAnsweredQuestionsByRegisteredAccountId";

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

    private String _answer;

    public String getAnswer()
    {
        return _answer;
    }

    public void setAnswer(String answer)
    {
        _answer = answer;
    }

    private Long _userAccountId;

    public Long getUserAccountId()
    {
        return _userAccountId;
    }

    public void setUserAccountId(Long userAccountId)
    {
        _userAccountId = userAccountId;
    }

    private String _question;

    public String getQuestion()
    {
        return _question;
    }

    public void setQuestion(String question)
    {
        _question = question;
    }

    @Override
    public int hashCode()
    {
        // Uses the same single field as equals, so equal objects get equal hash codes. Changing
        // the answer while the object is in a hash set changes its hash.
        return new HashCodeBuilder().append(_answer).toHashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        return this == obj || obj instanceof PasswordResetQuestionAnswer && equals((PasswordResetQuestionAnswer)obj);
    }

    private boolean equals(PasswordResetQuestionAnswer object)
    {
        return new EqualsBuilder().append(_answer, object.getAnswer()).isEquals();
    }
}
