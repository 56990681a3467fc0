/*
 * Shared directory and file-name constants for system export and import. EXPORT_XSD_DIR resolves
 * to "/export/xsd/".
 */
package com.lorlarix.footprints.business.container.definition.porting;

public final class SystemPortingConstants
{
    public static final String EXPORT_DIR = "/export/";
    public static final String EXPORT_XSD_DIR = EXPORT_DIR + "xsd/";
    public static final String IMPORT_DIR = "/import/";
    public static final String EXPORT_FILE_PREFIX = "footprints-export-";

    private SystemPortingConstants()
    {
    }
}
