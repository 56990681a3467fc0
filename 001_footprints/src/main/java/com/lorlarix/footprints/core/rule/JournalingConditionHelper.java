/*
 * Evaluates text conditions for a journaling field against the list of its journal note values.
 * Each text test first normalises the field value and every note with the same converter. That
 * converter only lower-cases, or, when stripHtmlTags is set, also strips tags, unescapes entities
 * and removes zero-width spaces. The positive tests succeed if any note matches, while the
 * not-equals and does-not-contain tests succeed only if no note matches, so an empty list gives
 * false and true respectively. The value-presence tests look only at list size.
 */
package com.lorlarix.footprints.core.rule;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;

/**
 * Helper for journaling field specific conditions.
 * 
 */
public final class JournalingConditionHelper {

    /**
     * Reluctant match inside angle brackets, with DOTALL so a tag split over lines is still
     * removed.
     */
    private static final Pattern REMOVE_TAGS = Pattern.compile("(?s)<(.)*?>");

    private static final Function<String, String> CONVERTER_HTML_TO_PLAIN = new Function<String, String>() {
        @Override
        public String apply(String from) {
            return removeHtmlTags(from);
        }
    };

    /**
     * Lower-cases only and returns null or empty input unchanged, so comparisons are
     * case-insensitive without touching markup.
     */
    private static final Function<String, String> CONVERTER_PASSTHROUGH = new Function<String, String>() {
        @Override
        public String apply(String from) {
            if (StringUtils.isEmpty(from)) {
                return from;
            }
            return from.toLowerCase();
        }
    };

    private JournalingConditionHelper() {
    }

    public static boolean isEqualsJournalField(List <String> journalNotesValues, String fieldValue, boolean stripHtmlTags) {
        final Function<String, String> convert = getConverter(stripHtmlTags);
        // The field value is converted once and reused for every note; e.g. with stripping on,
        // note "<b>Done</b>" and value "DONE" both become "done" and match.
        final String compareTo = convert.apply(fieldValue);
        return Iterables.any(journalNotesValues, new Predicate<String>() {
            @Override
            public boolean apply(String input) {
                return compareTo.equals(convert.apply(input));
            }
        });
    }

    public static boolean isNotEqualsJournalField(List <String> journalNotesValues, String fieldValue, boolean stripHtmlTags) {
        final Function<String, String> convert = getConverter(stripHtmlTags);
        final String compareTo = convert.apply(fieldValue);
        // True only when every converted note differs, so an empty note list yields true.
        return Iterables.all(journalNotesValues, new Predicate<String>() {
            @Override
            public boolean apply(String input) {
                return !compareTo.equals(convert.apply(input));
            }
        });
    }

    public static boolean isContainsJournalingField(List <String> journalNotesValues, String fieldValue, boolean stripHtmlTags) {
        final Function<String, String> convert = getConverter(stripHtmlTags);
        final String compareTo = convert.apply(fieldValue);
        for (String value : journalNotesValues) {
            String journalNotesValue = convert.apply(value);
            // Substring match on converted text, true at the first note that contains the value.
            if (journalNotesValue.contains(compareTo)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isBeginsWithJournalingField(List <String> journalNotesValues, String fieldValue, boolean stripHtmlTags) {
        final Function<String, String> convert = getConverter(stripHtmlTags);
        final String compareTo = convert.apply(fieldValue);
        for (String value : journalNotesValues) {
            String journalNotesValue = convert.apply(value);
            if (journalNotesValue.startsWith(compareTo)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEndsWithJournalingField(List <String> journalNotesValues, String fieldValue, boolean stripHtmlTags) {
        final Function<String, String> convert = getConverter(stripHtmlTags);
        final String compareTo = convert.apply(fieldValue);
        for (String value : journalNotesValues) {
            String journalNotesValue = convert.apply(value);
            if (journalNotesValue.endsWith(compareTo)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Inverse of the contains test: false at the first containing note, true otherwise, including
     * for an empty list.
     */
    public static boolean isDoesNotContainJournalingField(List <String> journalNotesValues, String fieldValue, boolean stripHtmlTags) {
        final Function<String, String> convert = getConverter(stripHtmlTags);
        final String compareTo = convert.apply(fieldValue);
        for (String value : journalNotesValues) {
            String journalNotesValue = convert.apply(value);
            if (journalNotesValue.contains(compareTo)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isAnyValueJournalingField(List <String> journalNotesValues) {
        // Reports presence from list size alone, so a note holding an empty string still counts as
        // a value.
        if (journalNotesValues.size() > 0) {
            return true;
        }
        return false;
    }

    public static boolean isNoValueJournalingField(List <String> journalNotesValues) {
        if (journalNotesValues.size() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Judges change only by whether the delta list has any entry; its contents are not read.
     */
    public static boolean isChangedJournalingField(List <String> journalNotesDeltaValues) {
        if (journalNotesDeltaValues.size() > 0) {
            return true;
        }
        return false;
    }

    /*
     * Strips HTML tags, unescapes HTML entities, removes zero-width spaces and lower-cases the result.
     */
    private static String removeHtmlTags(final String string) {
        if (StringUtils.isEmpty(string)) {
            return string;
        }
        Matcher m = REMOVE_TAGS.matcher(string);
        // Tags are removed before entities are unescaped, so "&lt;b&gt;" survives as the text
        // "<b>".
        String cleanText = StringEscapeUtils.unescapeHtml4(m.replaceAll(""));
        // Zero-width spaces are dropped after unescaping, so ones written as entities are removed
        // too.
        return cleanText.replace("\u200B", "").toLowerCase();
    }

    private static Function<String, String> getConverter(boolean stripHtmlTags) {
        return stripHtmlTags ? CONVERTER_HTML_TO_PLAIN : CONVERTER_PASSTHROUGH;
    }

}
