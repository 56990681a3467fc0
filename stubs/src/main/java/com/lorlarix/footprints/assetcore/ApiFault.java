package com.lorlarix.footprints.assetcore;

/**
 * Stands in for the generated binding of the SOAP API of the asset management server (its schema is
 * not in the tree). Only the SOAP commands use it, and the server version helper never selects them.
 */
public class ApiFault {

    private int _code;

    public int getCode() {
        return _code;
    }
}
