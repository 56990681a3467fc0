/*
 * Builds a system information snapshot from the product version summary, the web server details,
 * the installation folder and the running JVM's home directory. getSystemInformation reads the
 * summary, and when it is made of "key=value" fields it splits them with parseFields into product
 * version, release (the Update field) and build number. When the summary has no such fields, the
 * whole text is copied into all three. A missing summary is reported as an error instead of
 * returning partial data.
 */
package com.lorlarix.footprints.core.systeminformation;

import com.lorlarix.footprints.infrastructure.utility.common.SystemInstanceInfo;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * System information from {@link SystemInstanceInfo} (its summary of {@code version.xml} and the host) and the
 * running Java.
 */
@Service
@Transactional(propagation = Propagation.SUPPORTS)
public class DefaultSystemInformationService implements SystemInformationService {

    /** Separator of the fields of the version summary ("Version=V  Build=B  Update=U  Installation=T"). */
    private static final String FIELD_SEPARATOR = "  ";

    @Override
    public SystemInformation getSystemInformation() {
        // A null summary means the installed configuration could not be read, so the call fails
        // with ERROR_READING_INSTALLED_CONFIGURATION_FILE rather than filling fields with null.
        final String versionInformation = SystemInstanceInfo.getProductVersionInformation();
        if (versionInformation == null) {
            throw new SystemInformationServiceException(
                    SystemInformationServiceErrorCode.ERROR_READING_INSTALLED_CONFIGURATION_FILE);
        }
        final SystemInformation systemInformation = new SystemInformation();
        final Map<String, String> fields = parseFields(versionInformation);
        // A summary with no "key=value" fields parses to an empty map, and that empty map is what
        // selects this branch.
        if (fields.isEmpty()) {
            // "Development" (a development tree) or "N/A ..." (no readable version file): the same for all three.
            systemInformation.setProductVersion(versionInformation);
            systemInformation.setReleaseVersion(versionInformation);
            systemInformation.setBuildNumber(versionInformation);
        } else {
            // Map lookups give null for any field the summary lacks, so for example a summary
            // without "Update=" leaves the release version null.
            systemInformation.setProductVersion(fields.get("Version"));
            systemInformation.setReleaseVersion(fields.get("Update"));
            systemInformation.setBuildNumber(fields.get("Build"));
        }
        systemInformation.setWebServerVersion(SystemInstanceInfo.getTomcatInformation());
        systemInformation.setWebServerLocation(SystemInstanceInfo.getInstallationFolderPath());
        systemInformation.setJavaPath(System.getProperty("java.home"));
        return systemInformation;
    }

    /**
     * Splits on the whole two-space separator and keeps each piece that has a key before its first
     * '=', trimming both sides. For example, "Version=8.1  Build=42" gives {Version=8.1,
     * Build=42}. A piece with no '=', or one that starts with '=', is skipped, and a repeated key
     * keeps its last value.
     */
    private static Map<String, String> parseFields(final String versionInformation) {
        final Map<String, String> fields = new HashMap<>();
        for (final String field : StringUtils.splitByWholeSeparator(versionInformation, FIELD_SEPARATOR)) {
            final int equals = field.indexOf('=');
            if (equals > 0) {
                fields.put(field.substring(0, equals).trim(), field.substring(equals + 1).trim());
            }
        }
        return fields;
    }
}
