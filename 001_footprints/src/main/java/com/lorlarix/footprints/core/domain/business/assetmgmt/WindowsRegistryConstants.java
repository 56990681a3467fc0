/*
 * Abstract holder of int codes for registry roots, for key and value operations and for value
 * types, plus findRoot, which maps a root name to its code. The three groups use separate ranges,
 * 1 to 5, 100 to 103 and 1000 to 1005, so codes from different groups never collide.
 */
package com.lorlarix.footprints.core.domain.business.assetmgmt;

/**
 *
 * WindowsRegistryConstants  
 * Contains constants type used to aid in specifying registry entries
 * 
 */
public abstract class WindowsRegistryConstants {

    // WINDOWS REGISTRY CONSTANT FOR ROOT
    public static final int HKEY_LOCAL_MACHINE = 1;
    public static final int HKEY_CURRENT_USER = 2;
    public static final int HKEY_USERS = 3;
    public static final int HKEY_CLASSES_ROOT = 4;
    public static final int HKEY_CURRENT_CONFIG = 5;

    // WINDOWS REGISTRY CONSTANT FOR OPERATION TYPE
    // Addition and removal
    public static final int CREATE_KEY = 100;
    public static final int DELETE_KEY = 101;
    public static final int CREATE_VALUE = 102;
    public static final int DELETE_VALUE = 103;

    public static final int REG_NONE = 1000;
    public static final int REG_SZ = 1001;
    public static final int REG_EXPAND_SZ = 1002;
    public static final int REG_BINARY = 1003;
    public static final int REG_DWORD = 1004;
    public static final int REG_MULTI_SZ = 1005;

    /**
     * Compares case-insensitively, and only HKEY_LOCAL_MACHINE also accepts the short alias HKLM.
     * Any other string returns -1, and a null argument throws NullPointerException. For example,
     * "hkey_users" yields 3 and "HKCU" yields -1.
     */
    public static int findRoot(String possibleRoot) {

        int result = -1;

        if (possibleRoot.equalsIgnoreCase("HKEY_LOCAL_MACHINE") || possibleRoot.equalsIgnoreCase("HKLM")) {
            result = WindowsRegistryConstants.HKEY_LOCAL_MACHINE;
        } else if (possibleRoot.equalsIgnoreCase("HKEY_CURRENT_USER")) {
            result = WindowsRegistryConstants.HKEY_CURRENT_USER;
        } else if (possibleRoot.equalsIgnoreCase("HKEY_CLASSES_ROOT")) {
            result = WindowsRegistryConstants.HKEY_CLASSES_ROOT;
        } else if (possibleRoot.equalsIgnoreCase("HKEY_CURRENT_CONFIG")) {
            result = WindowsRegistryConstants.HKEY_CURRENT_CONFIG;
        } else if (possibleRoot.equalsIgnoreCase("HKEY_USERS")) {
            result = WindowsRegistryConstants.HKEY_USERS;
        }

        return result;

    }

}
