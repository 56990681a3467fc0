package com.lorlarix.footprints.assetcore;

/**
 * Stands in for the generated binding of the SOAP API of the asset management server (its schema is
 * not in the tree). Only the SOAP commands use it, and the server version helper never selects them.
 */
public final class WindowsRegistryRootKey {

    public static final Enum HKEY_LOCAL_MACHINE = new Enum();
    public static final Enum HKEY_CURRENT_USER = new Enum();
    public static final Enum HKEY_USERS = new Enum();
    public static final Enum HKEY_CLASSES_ROOT = new Enum();
    public static final Enum HKEY_CURRENT_CONFIG = new Enum();

    private WindowsRegistryRootKey() {
    }

    public static final class Enum {

        private Enum() {
        }
    }
}
