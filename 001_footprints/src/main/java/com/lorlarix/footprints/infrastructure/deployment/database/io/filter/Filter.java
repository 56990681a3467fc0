/*
 * Single-method predicate that accepts or rejects one object.
 */
package com.lorlarix.footprints.infrastructure.deployment.database.io.filter;

public interface Filter<T> {

    boolean accept(T object);
}
