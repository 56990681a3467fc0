package com.lorlarix.footprints.assetcore;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the generated binding of the SOAP API of the asset management server (its schema is
 * not in the tree). Only the SOAP commands use it, and the server version helper never selects them.
 */
public final class WindowsServiceOperation {

    public static final Enum START = new Enum("START");
    public static final Enum STOP = new Enum("STOP");
    public static final Enum RESTART = new Enum("RESTART");

    private WindowsServiceOperation() {
    }

    public static final class Enum {

        private static final Map<String, Enum> BY_STRING = new HashMap<String, Enum>();

        private Enum(String string) {
            BY_STRING.put(string, this);
        }

        public static Enum forString(String string) {
            return BY_STRING.get(string);
        }
    }
}
