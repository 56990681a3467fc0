/*
 * Base for rule actions whose text argument refers to item fields as [name] and must have those
 * references replaced by values.
 */
package com.lorlarix.footprints.business.rule.operation.action;

import com.google.common.base.Function;
import com.lorlarix.footprints.core.rule.operation.action.BaseRuleAction;

public abstract class FieldValueBasedAction extends BaseRuleAction {

    /** Symbol to open field value escape */
    private static final char FIELD_ESCAPE_CHARACTER_BEGIN = '[';
    /** Symbol to close field value escape */
    private static final char FIELD_ESCAPE_CHARACTER_END = ']';

    public static final String ERROR_CODE_SUBSTITUTION_ERROR = "Field value substitution error";

    public FieldValueBasedAction(String code, String name) {
        super(code, name);
    }

    /**
     * Scans left to right; at a '[' with a later ']' it passes the text between them to
     * translator, appends the result and skips the name length plus two. Example: "run [A]x" with
     * A mapped to "1" gives "run 1x". A '[' with no ']' after it is copied as is.
     */
    protected String replaceFieldNamesWithValues(String command, Function<String, String> translator) {
        int i = 0;
        StringBuilder result = new StringBuilder();
        while (i < command.length()) {
            if (command.charAt(i) == FIELD_ESCAPE_CHARACTER_BEGIN && command.indexOf(FIELD_ESCAPE_CHARACTER_END, i) >= 0) {
                String fieldName = command.substring(i + 1, command.indexOf(FIELD_ESCAPE_CHARACTER_END, i));
                String replaceTo = translator.apply(fieldName);
                result.append(replaceTo);
                i += fieldName.length() + 2;
            } else {
                result.append(command.charAt(i));
                i += 1;
            }
        }
        return result.toString();
    }
}
