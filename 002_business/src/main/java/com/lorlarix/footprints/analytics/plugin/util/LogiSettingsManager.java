package com.lorlarix.footprints.analytics.plugin.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of the report engine plug-in that the program gives it.
 */
public final class LogiSettingsManager {

    private static volatile List<String> _SupportedLocaleCodes = new ArrayList<String>();

    private LogiSettingsManager() {
    }

    /**
     * The locales the reports can be shown in.
     */
    public static List<String> getSupportedLocaleCodes() {
        return _SupportedLocaleCodes;
    }

    public static void setSupportedLocaleCodes(List<String> supportedLocaleCodes) {
        _SupportedLocaleCodes = new ArrayList<String>(supportedLocaleCodes);
    }
}
