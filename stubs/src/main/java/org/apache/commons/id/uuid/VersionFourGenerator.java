/*
 * Stand-in for the generator of the same name of Apache Commons Id (a sandbox component that was
 * never released, so no registry serves it): random (version 4) UUIDs. Written for the business
 * beans idGenerator and ticketKeyGenerator.
 */
package org.apache.commons.id.uuid;

import java.util.UUID;

import org.apache.commons.id.IdentifierGenerator;

/**
 * Makes random (version 4) UUIDs.
 */
public class VersionFourGenerator implements IdentifierGenerator {

    /**
     * A new random UUID.
     */
    @Override
    public Object nextIdentifier() {
        return UUID.randomUUID();
    }
}
