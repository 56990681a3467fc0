package com.lorlarix.footprints.infrastructure.deployment.database.io;

import java.io.IOException;
import java.util.Map;

/**
 * Reads the rows of a table file as column name to text value maps.
 */
public interface TableFileReader {

    /**
     * Returns the next row, or null at the end of the file.
     */
    Map<String, String> getRecord() throws IOException;
}
