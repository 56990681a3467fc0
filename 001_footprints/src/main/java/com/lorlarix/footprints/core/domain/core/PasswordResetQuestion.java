/*
 * Holds only an identifier and the question text. No answers are stored in this object.
 */
package com.lorlarix.footprints.core.domain.core;

import com.lorlarix.footprints.core.domain.DomainObject;

/**
 * A question users may answer to reset their password.
 */
public class PasswordResetQuestion
    implements DomainObject
{
    private static final long serialVersionUID = 1510472049361706524L;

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

    private String _question;

    public String getQuestion()
    {
        return _question;
    }

    public void setQuestion(String question)
    {
        _question = question;
    }
}
