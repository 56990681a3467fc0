package com.lorlarix.footprints.core.rule;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.text.StringEscapeUtils;

public final class RichTextConditionHelper {

    /**
     * [^>] lets a tag span line breaks of any kind, including carriage returns. The negated class
     * stops each match at the first ">".
     */
    private static final Pattern REMOVE_TAGS = Pattern.compile("<[^>]*>");

    private RichTextConditionHelper() {
    }

    /**
     * Both sides are lowercased, so all checks ignore case. The field value must not be null,
     * because removeHtmlTags returns null and cleanRichTextValue then calls replace on it.
     */
    public static boolean isEqualRichTextField(String fieldValue, String conditionValue) {
        return cleanRichTextValue(fieldValue).equals(removeHtmlTags(conditionValue));
    }

    public static boolean isNotEqualRichTextField(String fieldValue, String conditionValue) {
        return !isEqualRichTextField(fieldValue, conditionValue);
    }

    public static boolean isContainsRichTextField(String fieldValue, String conditionValue) {
        return cleanRichTextValue(fieldValue).contains(removeHtmlTags(conditionValue));
    }

    public static boolean isDoesNotContainRichTextField(String fieldValue, String conditionValue) {
        return !cleanRichTextValue(fieldValue).contains(removeHtmlTags(conditionValue));
    }

    public static boolean isBeginsWithRichTextField(String fieldValue, String conditionValue) {
        return cleanRichTextValue(fieldValue).startsWith(removeHtmlTags(conditionValue));
    }

    public static boolean isEndsWithRichTextField(String fieldValue, String conditionValue) {
        return cleanRichTextValue(fieldValue).endsWith(removeHtmlTags(conditionValue));
    }

    /**
     * Clean string for processing. Remove special characters and convert string to lower case.
     * @param string - string to processing.
     * @return String.
     */
    private static String cleanRichTextValue(String string) {
        // Tabs and newlines are stripped only from the field value, not from the condition value.
        return removeHtmlTags(string).replace("\t", "").replace("\n", "").toLowerCase();
    }

    private static String removeHtmlTags(String string) {
        if (string == null || string.length() == 0) {
            return string;
        }
        Matcher m = REMOVE_TAGS.matcher(string);
        // Tags are removed before entities are unescaped. Escaped markup such as "&lt;b&gt;"
        // therefore survives as the text "<b>".
        String cleanText = StringEscapeUtils.unescapeHtml4(m.replaceAll("").replace("&nbsp;", " "));
        // Zero-width spaces are dropped so that text which looks identical compares equal.
        return cleanText.replace("\u200B", "").toLowerCase();
    }
}
