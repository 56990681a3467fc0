/*
 * An unchecked failure for a value a model object cannot hold, optionally naming the object at
 * fault.
 */
package com.lorlarix.footprints.core.domain.business.calendar.model.exception;

/**
 * A model object was given a value it cannot hold.
 */
public class ModelValidationException extends RuntimeException {

    private static final long serialVersionUID = 1L;
    /**
     * Transient, so the object is not serialized with the exception and reads back as null after
     * deserialization.
     */
    private final transient Object _offendingObject;

    public ModelValidationException(String message) {
        this(null, message);
    }

    public ModelValidationException(Object offendingObject, String message) {
        super(message);
        _offendingObject = offendingObject;
    }

    public Object getOffendingObject() {
        return _offendingObject;
    }
}
