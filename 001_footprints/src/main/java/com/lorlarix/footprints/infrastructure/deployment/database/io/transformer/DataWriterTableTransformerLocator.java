/*
 * Chooses the transformer that handles a given full table name.
 */
package com.lorlarix.footprints.infrastructure.deployment.database.io.transformer;

public interface DataWriterTableTransformerLocator {

    DataWriterTableTransformer lookup(final String fullTableName);

}
