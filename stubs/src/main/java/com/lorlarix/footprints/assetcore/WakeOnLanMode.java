package com.lorlarix.footprints.assetcore;

/**
 * Stands in for the generated binding of the SOAP API of the asset management server (its schema is
 * not in the tree). Only the SOAP commands use it, and the server version helper never selects them.
 */
public final class WakeOnLanMode {

    public static final Enum USE_PARENT = new Enum();
    public static final Enum USE_WAKENER = new Enum();

    private WakeOnLanMode() {
    }

    public static final class Enum {

        private Enum() {
        }
    }
}
