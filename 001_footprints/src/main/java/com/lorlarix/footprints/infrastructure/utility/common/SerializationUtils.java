/*
 * Encodes a Serializable object as Base64 text of its Java serialization stream and wraps any IO
 * failure in a SerializationException with the SERIALIZATION_ERROR code.
 */
package com.lorlarix.footprints.infrastructure.utility.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Base64;

/**
 * Turns serializable objects into text.
 */
public final class SerializationUtils {

    private SerializationUtils() {
    }

    /**
     * Returns the Java serialization of the object as Base64 text.
     */
    public static String serializeToString(Serializable object) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // try-with-resources closes and flushes the stream before toByteArray is read, so every
        // byte is present. A field that is not serializable surfaces here as an IOException.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        } catch (IOException ex) {
            throw new SerializationException(SerializationErrorCode.SERIALIZATION_ERROR, ex);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }
}
