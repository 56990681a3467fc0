package com.lorlarix.footprints.assetcore;

/**
 * Stands in for the generated binding of the SOAP API of the asset management server (its schema is
 * not in the tree). Only the SOAP commands use it, and the server version helper never selects them.
 */
public class Paging {

    private int _count;
    private int _offset;

    public void setCount(int value) {
        _count = value;
    }

    public void setOffset(int value) {
        _offset = value;
    }
}
