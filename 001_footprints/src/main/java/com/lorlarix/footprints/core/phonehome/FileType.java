package com.lorlarix.footprints.core.phonehome;

/**
 * Represents the type of the file that was chosen to be sent to the server.
 */
public enum FileType
{
    /**
     * Support Phone Home package type, will be sent to the support
     */
    SUPPORT,
    /**
     * Install Metrics Phone Home package type, will be sent to the data warehouse
     */
    INSTALL_METRICS,
    /**
     * Activation Phone Home package type
     */
    ACTIVATION
}
