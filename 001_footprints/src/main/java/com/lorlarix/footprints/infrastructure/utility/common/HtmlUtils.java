package com.lorlarix.footprints.infrastructure.utility.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * HTML transformation utility to perform operations over HTML code.
 *
 */
public final class HtmlUtils
{
    public static final String NEW_LINE_CHARACTER = "\n";
    public static final String HTML_BR_TAG = "<br/>";

    private static final Pattern NEW_LINE_CHARACTER_PATTERN = Pattern.compile(NEW_LINE_CHARACTER);

    // Listing all the pattern handled in HTML code.
    private static final Pattern HTML_P_TAG_WITH_ATTRIBUTES =
            Pattern.compile("(?is)<P\\s+[^>]+>");
    /**
     * Both P patterns are case-insensitive. The attribute form needs whitespace and at least one
     * more character before '>'.
     */
    private static final Pattern HTML_P_TAG = Pattern.compile("(?is)<P>");
    // Matches any opening, closing or self-closing HTML tag.
    private static final Pattern HTML_TAGS =
            Pattern.compile("</?\\w+((:+\\w)|(\\s+\\w+(\\s*=\\s*(?:\".*?\"" + "|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)/?>");
    /**
     * The BR, TR and TD patterns match opening tags only. Closing tags such as </TR> are removed
     * later by HTML_TAGS without adding a line break.
     */
    private static final Pattern HTML_BR_TAG_PATTERN =
            Pattern.compile("(?is)<BR\\s*.*?/*>");
    private static final Pattern HTML_TR_TAG_PATTERN =
            Pattern.compile("(?is)<TR\\s*.*?/*>");
    private static final Pattern HTML_TD_TAG_PATTERN =
            Pattern.compile("(?is)<TD\\s*.*?/*>");

    protected HtmlUtils()
    {
        super();
    }

    /**
     * Null gives "", and whitespace-only text is returned unchanged. Only "\n" is matched, so in
     * "\r\n" the "\r" stays before the inserted tag. Example: "a\nb" becomes "a<br/>\nb".
     */
    public static String addHtmlBrTags(String text)
    {
        if (text == null) {
            return "";
        }

        if (text.trim().isEmpty()) {
            return text;
        }

        Matcher matcher = NEW_LINE_CHARACTER_PATTERN.matcher(text);
        return matcher.replaceAll(HTML_BR_TAG + NEW_LINE_CHARACTER);
    }

    /**
     * Removes all HTML tags from a given string.
     *
     * @param content
     *            - string which to obtain its text contained - avoiding all HTML tags.
     * @return - the output string with all HTML tags removed.
     */
    public static String removeHtmlTags(String content)
    {
        if (content == null) {
            return "";
        }

        if (content.trim().isEmpty()) {
            return content;
        }

        // Order matters. P, BR, TR and TD are turned into newlines first, and the generic
        // HTML_TAGS pass runs last; run earlier, it would delete them before they could become
        // line breaks. Example: "<p>a<br>b</p>" becomes "\na\nb". Entities such as &amp; are not
        // decoded.
        String resultText = HTML_P_TAG_WITH_ATTRIBUTES.matcher(content).replaceAll(NEW_LINE_CHARACTER);
        resultText = HTML_P_TAG.matcher(resultText).replaceAll(NEW_LINE_CHARACTER);
        resultText = HTML_BR_TAG_PATTERN.matcher(resultText).replaceAll(NEW_LINE_CHARACTER);
        resultText = HTML_TR_TAG_PATTERN.matcher(resultText).replaceAll(NEW_LINE_CHARACTER);
        resultText = HTML_TD_TAG_PATTERN.matcher(resultText).replaceAll(NEW_LINE_CHARACTER);
        resultText = HTML_TAGS.matcher(resultText).replaceAll("");

        return resultText;
    }

    public static String getBodyContentFromHtml(String html)
    {
        if (html == null) {
            return "";
        }

        if (html.trim().isEmpty()) {
            return html;
        }

        // Jsoup wraps a fragment in html and body elements. Only the inner HTML of body is
        // returned, so head content is dropped.
        return Jsoup.parse(html).body().html();
    }

    /**
     * Remove HTML symbols from a String value.
     *
     * @param old
     *            The String value to remove HTML symbols.
     *
     * @return The text of the String value with HTML symbols removed, if any.
     */
    public static String removeHtmlSymbols(String old)
    {
        if (old == null) {
            return "";
        }

        // Unlike the other methods here, whitespace-only input is returned trimmed, that is, as
        // "".
        if (old.trim().isEmpty()) {
            return old.trim();
        }

        // "&nbsp;" is removed before parsing, so words joined by it run together: "a&nbsp;b" gives
        // "ab". Jsoup decodes the other entities.
        Document doc = Jsoup.parse(old.replaceAll("&nbsp;", ""));
        return doc.text();
    }

    /**
     * Collects the values of a given attribute of all the given tags on an HTML string.
     *
     * @param html
     *            - the HTML string to search.
     * @param tag
     *            - the tag to search on the HTML.
     * @param attribute
     *            - the attribute of the tag to get value from.
     * @return - the list of tag/attribute values.
     */
    public static List<String> findHtmlValuesByTagAndAttribute(String html,
                                                               String tag,
                                                               String attribute)
    {
        if (StringUtils.isBlank(html)) {
            // Blank input returns the shared immutable empty list; every other result is a new
            // mutable ArrayList. Jsoup's attr returns "" for a missing attribute, so matching
            // elements without it add "" to the list.
            return Collections.EMPTY_LIST;
        }

        Document doc = Jsoup.parse(html);
        List<String> elementsValues = new ArrayList();
        if (doc != null) {
            Elements elements = doc.select(tag);
            for (Element element : elements) {
                String value = element.attr(attribute);
                if (value != null) {
                    elementsValues.add(value);
                }
            }
        }

        return elementsValues;
    }

    /**
     * Replace all the attribute values of a given HTML tag on a given HTML string.
     *
     * @param html
     *            - the HTML string to modify.
     * @param tag
     *            - the HTML tag to be scanned.
     * @param attribute
     *            - the attribute to be scanned.
     * @param valuesToReplace
     *            - map containing the values to be replaced.
     * @return - The resulting HTML string after replacing the given tag attributes.
     */
    public static String replaceAttributeValuesOnHtml(String html,
                                                      String tag,
                                                      String attribute,
                                                      Map<String, String> valuesToReplace)
    {
        if (html == null) {
            return "";
        }

        if (html.trim().isEmpty()) {
            return html;
        }

        // Only exact matches against the map keys are replaced; other values are left unchanged.
        // valuesToReplace must be non-null once any element matches. The result is a whole
        // document with html, head and body, even for a fragment.
        Document doc = Jsoup.parse(html);
        if (doc != null) {
            Elements elements = doc.select(tag);
            for (Element element : elements) {
                String value = element.attr(attribute);
                if (value != null && valuesToReplace.containsKey(value)) {
                    element.attr(attribute, valuesToReplace.get(value));
                }
            }

            return doc.outerHtml();
        }

        return null;
    }
}
