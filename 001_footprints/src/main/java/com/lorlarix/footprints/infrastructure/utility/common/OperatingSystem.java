package com.lorlarix.footprints.infrastructure.utility.common;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The <code>OperatingSystem</code> object encapsulates operating system data.
 */
public class OperatingSystem {

    /**
     * Read once when the class loads, so later changes to os.name are not seen.
     */
    private static String _OsName = System.getProperty("os.name");

    /** The Windows operating system is represented by this name. */
    public static final String WINDOWS = "Windows";

    /** The Windows 7 operating system is represented by this name. */
    public static final String WINDOWS_7 = "Windows 7";

    /** The Windows 2000 operating system is represented by this name. */
    public static final String WINDOWS_2000 = "Windows 2000";

    /** The Windows NT operating system is represented by this name. */
    public static final String WINDOWS_NT = "Windows NT";

    /** The Windows Vista operating system is represented by this name. */
    public static final String WINDOWS_VISTA = "Windows Vista";

    /** The Linux operating system is represented by this name. */
    public static final String LINUX = "Linux";

    /** The Unix operating system is represented by this name. */
    public static final String UNIX = "Unix";

    /** The Mac OS X operating system is represented by this name. */
    public static final String MACOSX = "Mac OS X";

    /** The Solaris operating system is represented by this name. */
    public static final String SOLARIS = "Solaris";

    /** The current operating system. */
    protected static final OperatingSystem CURRENT_OS = new OperatingSystem();

    /**
     * Lists exact versions only; the generic WINDOWS and MACOSX names are not part of it.
     */
    private static final String[] OPERATING_SYSTEMS =
    { WINDOWS_7, WINDOWS_2000, WINDOWS_NT, WINDOWS_VISTA, LINUX, UNIX, SOLARIS };

    /**
     * Unmodifiable, so callers of getSupportedValues cannot alter the shared list.
     */
    private static final List VALUES = Collections.unmodifiableList(Arrays.asList(OPERATING_SYSTEMS));

    /**
     * Default constructor.
     */
    protected OperatingSystem() {
        // intentionally blank
    }

    /**
     * Returns the internal name of the operating system.
     *
     * @return the internal name of the operating system
     */
    @Override
    public String toString() {
        // Returns the static name, so every instance prints the same text.
        return getName();
    }

    /**
     * Gets the name of the operating system.
     *
     * @return the name of the operating system
     */
    public static String getName() {
        return _OsName;
    }

    /**
     * Gets the version of the operating system.
     *
     * @return the version of the operating system
     */
    public static String getVersion() {
        // Unlike the name, the version is read again on every call.
        return System.getProperty("os.version");
    }

    /**
     * Tests whether the operating system is Windows Vista.
     *
     * @return true if the OS is Windows Vista
     */
    public static boolean isVista() {
        // Exact, case-sensitive match on "Windows Vista" only.
        return getName().equals(WINDOWS_VISTA);
    }

    /**
     * Tests whether the operating system is any one of the Windows versions.
     *
     * @return true if the OS is any version of Windows
     */
    public static boolean isWindows() {
        // Substring match, so any name containing "Windows" counts, e.g. "Windows 10".
        return getName().contains(WINDOWS);
    }

    /**
     * Determines whether the operating system is Linux.
     *
     * @return true if the OS is Linux
     */
    public static boolean isLinux() {
        // Exact match; other spellings of the name do not count.
        return getName().equals(LINUX);
    }

    /**
     * Determines whether the operating system is unix or mac osx.
     *
     * @return true if the OS is unix or mac osx
     */
    public static boolean isUnix() {
        final String name = getName();
        // Mac OS X counts as Unix here.
        return name.equals(UNIX) || name.equals(MACOSX);
    }

    /**
     * Determines whether the operating system is Solaris.
     *
     * @return true if the OS is Solaris
     */
    public static boolean isSolaris() {
        return getName().equals(SOLARIS);
    }

    /**
     *
     * @return The supported values
     */
    public static List getSupportedValues() {
        return VALUES;
    }

    /**
     * @return The OS's architecture.
     */
    public static String getArchitecture() {
        // Read on every call, like the version.
        return System.getProperty("os.arch");
    }
}
