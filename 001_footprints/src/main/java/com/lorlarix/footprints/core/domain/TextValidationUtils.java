package com.lorlarix.footprints.core.domain;

import com.lorlarix.footprints.core.translation.TranslationHelper;
import com.lorlarix.footprints.core.translation.TranslationNamespace;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Utility class for validating text values
 */
public final class TextValidationUtils {

    public static final int NO_MINIMUM_LENGTH = -1;
    public static final int NO_MAXIMUM_LENGTH = -1;

    /*
     * Default allowed character pattern: it accepts any character, meaning no
     * restriction.
     */
    public static final Pattern UNICODE_ALLOWED_CHARS =
    	Pattern.compile("(?s).*");

	public static final int DEFAULT_STRING_MAX_LENGTH = 255;
    public static final int DEFAULT_TEXT_MAX_LENGTH = 1024;

    private static final Pattern SCRIPT_TAGS =
        Pattern.compile("(?is)<script\\b[^>]*>.*?</script\\s*>|</?script\\b[^>]*>");

    /**
     * Removes script elements (with their content) and stray script tags; null stays null.
     */
    public static String sanitizeScriptTags(final String value) {
        return value == null ? null : SCRIPT_TAGS.matcher(value).replaceAll("");
    }

    /*
     * Validates a short string and throws a validation exception in case of
     * error
     */
    public static void validateString(
            final String value,
            final String forLabelLocalizationKey) {
        validate(value, forLabelLocalizationKey, false, NO_MINIMUM_LENGTH,
                DEFAULT_STRING_MAX_LENGTH, false, UNICODE_ALLOWED_CHARS);
    }

    /**
     * Gets the (trimmed) string value if it is valid, throws a validation
     * exception otherwise
     * 
     * @param value
     *            The string value to be validated
     */
    public static String getValidString(
            final String value,
            final String forLabelLocalizationKey) {
        return getValidString(value, false, forLabelLocalizationKey);
    }

    /**
     * Gets the (trimmed) string value if it is valid, throws a validation
     * exception otherwise
     * 
     * @param value
     *            The string value to be validated
     */
    public static String getValidString(
            final String value,
            final boolean required,
            final String forLabelLocalizationKey) {
        return getValid(value, forLabelLocalizationKey, required,
                NO_MINIMUM_LENGTH, DEFAULT_STRING_MAX_LENGTH, true,
                UNICODE_ALLOWED_CHARS);
    }

    /**
     * Checks whether a string is a valid 255, UNICODE string in a
     * non-throwing fashion
     * 
     * @param value
     *            the string value to be tested for
     * @return A boolean value indicating whether it is valid or not
     */
    public static boolean isValidString(final String value) {
        return isValid(value, false, NO_MINIMUM_LENGTH,
                DEFAULT_STRING_MAX_LENGTH, false, UNICODE_ALLOWED_CHARS);
    }

    public static void validateText(
            final String value,
            final String forLabelLocalizationKey) {
        validate(value, forLabelLocalizationKey, false, NO_MINIMUM_LENGTH,
                DEFAULT_TEXT_MAX_LENGTH, false, UNICODE_ALLOWED_CHARS);
    }

    /**
     * Gets the (trimmed) text value if it is valid, throws a validation
     * exception otherwise
     * 
     * @param value
     *            The text value to be validated
     */
    public static String getValidText(
            final String value,
            final String forLabelLocalizationKey) {
        return getValid(value, forLabelLocalizationKey, false,
                NO_MINIMUM_LENGTH, DEFAULT_TEXT_MAX_LENGTH, true,
                UNICODE_ALLOWED_CHARS);
    }

    /**
     * Checks whether a string is a valid 1024, UNICODE string in a
     * non-throwing fashion
     * 
     * @param value
     *            the string value to be tested for
     * @return A boolean value indicating whether it is valid or not
     */
    public static boolean isValidText(final String value) {
        return isValid(value, false, NO_MINIMUM_LENGTH, DEFAULT_TEXT_MAX_LENGTH,
                false, UNICODE_ALLOWED_CHARS);
    }

    /**
     * Convenience method that validates and throws exceptions in the default
     * layout
     */
    public static void validate(
            final String value,
            final String forLabelLocalizationKey,
            final boolean notBlank,
            final int minimumLength,
            final int maximumLength,
            final boolean trimed,
            final Pattern validCharactersPattern) {
        getValid(value, forLabelLocalizationKey, notBlank, minimumLength,
                maximumLength, trimed, validCharactersPattern);
    }

    /**
     * Convenience method that validates and throws exceptions in the default
     * layout and returns the validated value
     *
     * Check for the blank quality (a blank value is not valid when notBlank is
     * set) and throw VALUE_IS_EMPTY exception
     *
     * Check against the minimum length, thrown against
     * VALUE_LESSER_THAN_MINIMUM_LENGTH_REQUIRED exception
     *
     * Check against the maximum length, thrown against
     * VALUE_LONGER_THAN_MAXIMUM_LENGTH_ALLOWED exception
     *
     * Check whether it has characters not included within the expression
     * VALUE_CONTAINS_DISSALOWED_CHARACTERS exception
     */
    public static String getValid(
            final String value,
            final String forLabelLocalizationKey,
            final boolean notBlank,
            final int minimumLength,
            final int maximumLength,
            final boolean trimed,
            final Pattern validCharactersPattern) {
        if (maximumLength > 0 && minimumLength > maximumLength) {
            throw new TextValidationException(
                    TextValidationErrorCode.INVALID_MIN_MAX_SPEC,
                    minimumLength, maximumLength);
        }
        final String normalized = getNormalizedString(value, trimed);
        if (!isValidBlank(normalized, notBlank)) {
            throw new TextValidationException(
                    TextValidationErrorCode.VALUE_IS_EMPTY, TranslationHelper.getTranslatedLabel(
                            TranslationNamespace.TEXT_VALIDATION,
                            forLabelLocalizationKey));
        }
        final int normalizedLength = normalized.length();
        if (!isValidMinLength(normalized.length(), minimumLength)) {
            throw new TextValidationException(
                    TextValidationErrorCode.VALUE_LESSER_THAN_MINIMUM_LENGTH_REQUIRED,
                    TranslationHelper.getTranslatedLabel(TranslationNamespace.TEXT_VALIDATION,
                            forLabelLocalizationKey), minimumLength);
        }

        if (!isValidMaxLength(normalizedLength, maximumLength)) {
            throw new TextValidationException(
                    TextValidationErrorCode.VALUE_LONGER_THAN_MAXIMUM_LENGTH_ALLOWED,
                    TranslationHelper.getTranslatedLabel(TranslationNamespace.TEXT_VALIDATION,
                            forLabelLocalizationKey), maximumLength);
        }
        final Matcher matcher = getDefaultIfNull(validCharactersPattern)
                .matcher(normalized);
        if (!matcher.matches()) {
            final String translatedLabel = TranslationHelper.getTranslatedLabel(
                    TranslationNamespace.TEXT_VALIDATION,
                    forLabelLocalizationKey);
            throw new TextValidationException(
                    TextValidationErrorCode.VALUE_CONTAINS_DISSALOWED_CHARACTERS,
                    translatedLabel, "");
        }
        return normalized;
    }

    /**
     * Convenience method that validates in a non-throwing fashion (returns
     * true/false)
     */
    public static boolean isValid(
            final String value,
            final boolean notBlank,
            final int minimumLength,
            final int maximumLength,
            final boolean trimed,
            final Pattern validCharactersPattern) {
        boolean valid = false;
        final String normalized = getNormalizedString(value, trimed);
        if (isValidBlank(normalized, notBlank)) {
            final int normalizedLength = normalized.length();
            if (isValidMinLength(normalizedLength, minimumLength)
                    && isValidMaxLength(normalizedLength, maximumLength)) {
                final Matcher matcher =
                        getDefaultIfNull(validCharactersPattern).matcher(
                                normalized);
                valid = matcher.matches();
            }
        }
        return valid;
    }

    /**
     * Trim the string (if trimmed) or return and empty string if it is null.
     * 
     * @return the normalized string
     */
    private static String getNormalizedString(
            final String value,
            final boolean trimed) {
       return trimed ? StringUtils.trimToEmpty(value) : StringUtils.defaultIfEmpty(value, StringUtils.EMPTY);
    }

    /**
     * whether the value is valid given the blank requirement
     * 
     * @param value
     *            the normalized value
     * @param notBlank
     *            whether a blank value is not accepted
     */
    private static boolean isValidBlank(
            final String value,
            final boolean notBlank) {
        boolean validBlank = true;
        if (notBlank && StringUtils.isBlank(value)) {
            validBlank = false;
        }
        return validBlank;
    }

    /**
     * whether the the pattern is valid given the minimumLength
     * 
     * @param length
     *            the length that was already calculated for the value
     * @param minimumLength
     *            the minimum length required
     */
    private static boolean isValidMinLength(
            final int length,
            final int minimumLength) {
        boolean validLength = true;
        if (minimumLength > 0 && length < minimumLength) {
            validLength = false;
        }
        return validLength;
    }

    /**
     * whether the value is valid give the maximum length
     * 
     * @param length
     *            the length that was already calculated for the value
     * @param maximumLength
     *            the maximum length required
     */
    private static boolean isValidMaxLength(
            final int length,
            final int maximumLength) {
        boolean validLength = true;
        if (maximumLength > 0 && length > maximumLength) {
            validLength = false;
        }
        return validLength;
    }

    /**
     * Gets the pattern received or a fallback one in case it is null
     * 
     * @param pattern
     *            any pattern, could be null
     * @return the pattern itself or the default one if it is null
     */
    private static Pattern getDefaultIfNull(final Pattern pattern) {
        return pattern == null ? UNICODE_ALLOWED_CHARS : pattern;
    }

    protected TextValidationUtils() {
        // utility class, hide public default constructor
    }
}
