/*
 * Two file formats for table data, each with the file extension, including its leading dot,
 * returned by extension().
 */
package com.lorlarix.footprints.infrastructure.deployment.database.io;

public enum FileDataType {
    
    XML(".xml"),
    BINARY(".data");
    
    private final String _extension;
    
    FileDataType(final String extension) {
        _extension = extension;
    }
    
    public String extension() {
        return _extension;
    }
    
}
