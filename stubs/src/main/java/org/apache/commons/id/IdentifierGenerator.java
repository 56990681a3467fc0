/*
 * Stand-in for the interface of the same name of Apache Commons Id (a sandbox component that was
 * never released, so no registry serves it). Written from how this project calls it.
 */
package org.apache.commons.id;

/**
 * Makes identifiers.
 */
public interface IdentifierGenerator {

    /**
     * The next identifier; each call gives a new one.
     */
    Object nextIdentifier();
}
