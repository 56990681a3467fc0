package com.lorlarix.footprints.infrastructure.utility.common;

import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Makes database table/column names from display names.
 */
public final class InternalNameUtils {

    /**
     * How many numbered variants of one name are tried before giving up.
     */
    private static final int MAX_SIMILAR_NAMES = 999;

    private InternalNameUtils() {
    }

    /**
     * Returns a lower-case name of letters, digits and '_' made from name, at most maxLength long
     * and not in existingNames (a numeric suffix is added when needed), and adds it to
     * existingNames. originalName is the name reported in errors.
     */
    public static String generateInternalName(String name, String originalName, List<String> existingNames, int maxLength) {
        String base = name.toLowerCase(Locale.ENGLISH).replaceAll("[^a-z0-9_]+", "_").replaceAll("_+", "_").replaceAll("^_|_$", "");
        if (base.isEmpty()) {
            throw new InternalNameHandlingException(InternalNameHandlingErrorCode.INTERNAL_NAME_EMPTY, new Object[] {originalName});
        }
        String result = StringUtils.left(base, maxLength);
        for (int i = 1; existingNames.contains(result); i++) {
            if (i > MAX_SIMILAR_NAMES) {
                throw new InternalNameHandlingException(InternalNameHandlingErrorCode.INTERNAL_NAME_LIMIT_EXCEEDS,
                        new Object[] {MAX_SIMILAR_NAMES, originalName});
            }
            String suffix = "_" + i;
            result = StringUtils.left(base, maxLength - suffix.length()) + suffix;
        }
        existingNames.add(result);
        return result;
    }
}
