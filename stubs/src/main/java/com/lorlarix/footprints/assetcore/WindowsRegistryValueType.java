package com.lorlarix.footprints.assetcore;

/**
 * Stands in for the generated binding of the SOAP API of the asset management server (its schema is
 * not in the tree). Only the SOAP commands use it, and the server version helper never selects them.
 */
public final class WindowsRegistryValueType {

    public static final Enum REG_NONE = new Enum(1);
    public static final Enum REG_SZ = new Enum(2);
    public static final Enum REG_EXPAND_SZ = new Enum(3);
    public static final Enum REG_BINARY = new Enum(4);
    public static final Enum REG_DWORD = new Enum(5);
    public static final Enum REG_MULTI_SZ = new Enum(8);

    private WindowsRegistryValueType() {
    }

    public static final class Enum {

        private final int _int;

        private Enum(int value) {
            _int = value;
        }

        public int intValue() {
            return _int;
        }
    }
}
