/*
 * Holds two values, either of which may be null, fixed at construction. Equality and hash code
 * compare both elements through their own equals and hashCode, and toString prints them as
 * "(first, second)".
 */
package com.lorlarix.footprints.infrastructure.utility.common;

import java.io.Serializable;
import java.util.Objects;

/**
 * An immutable pair of two values.
 */
public class Pair<F, S>
    implements Serializable
{
    /**
     * Serializing a pair writes both elements, so it fails unless both are serializable.
     */
    private static final long serialVersionUID = -2153640436125378213L;

    private final F _firstElement;
    private final S _secondElement;

    public Pair(F firstElement, S secondElement)
    {
        _firstElement = firstElement;
        _secondElement = secondElement;
    }

    public F getFirstElement()
    {
        return _firstElement;
    }

    public S getSecondElement()
    {
        return _secondElement;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        // The check ignores type arguments, so two pairs with equal elements are equal whatever F
        // and S they were declared with.
        if (!(obj instanceof Pair))
        {
            return false;
        }
        Pair<?, ?> other = (Pair<?, ?>) obj;
        return Objects.equals(_firstElement, other._firstElement) && Objects.equals(_secondElement, other._secondElement);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(_firstElement, _secondElement);
    }

    @Override
    public String toString()
    {
        return "(" + _firstElement + ", " + _secondElement + ")";
    }
}
