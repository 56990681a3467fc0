package com.lorlarix.footprints.infrastructure.deployment.database.io;

import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbRecord;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;

import java.util.Map;

/**
 * Fills a record from a row read from a table file.
 */
public interface DataTransformer {

    /**
     * Returns false when the row is to be skipped.
     */
    boolean fillNewRecord(Map<String, String> row, DbRecord record) throws DeploymentException;
}
