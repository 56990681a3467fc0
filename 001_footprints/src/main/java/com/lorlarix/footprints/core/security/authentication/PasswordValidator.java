/*
 * Builds a regular expression from a password policy and reports whether the whole password
 * matches it. isValid copies each policy setting into a private builder, and build then joins a
 * start anchor, a lookahead for each required character class, a no-whitespace lookahead that is
 * always added, a minimum-length quantifier and an end anchor. A new builder and Pattern are made
 * on every call, so calls share no state.
 */
package com.lorlarix.footprints.core.security.authentication;

import com.lorlarix.footprints.core.domain.core.authentication.AuthenticationPasswordPolicy;

import java.util.regex.Pattern;

import org.springframework.stereotype.Component;

@Component
public class PasswordValidator {

    public boolean isValid(AuthenticationPasswordPolicy passwordPolicy, String password) {
        // Each flag passed here is unboxed in build, so a null flag or a null minimum length from
        // the policy fails this call instead of skipping that check.
        String passwordPolicyRegex = new PasswordPolicyRegexBuilder()
                .withUppercaseCharacter(passwordPolicy.requireUppercaseCharacter())
                .withLowercaseCharacter(passwordPolicy.requireLowercaseCharacter())
                .witDigit(passwordPolicy.requireDigit())
                .withSpecialCharacters(passwordPolicy.requireSpecialCharacter(), passwordPolicy.getAllowedSpecialCharacters())
                .withMinimumLength(passwordPolicy.getMinimumLength()).build();
        // matches() must consume the whole input. For example, requiring uppercase and a digit
        // with minimum 8 gives ^(?=.*[A-Z])(?=.*[0-9])(?=\S+$).{8,}$, so "Passw0rd" passes and
        // "Pass w0rd" fails the whitespace lookahead.
        return Pattern.compile(passwordPolicyRegex).matcher(password).matches();
    }

    private static class PasswordPolicyRegexBuilder {

        private static final String START_STRING_REGEX = "^";

        private static final String AT_LEAST_ONE_UPPERCASE_CHARACTER_REGEX = "(?=.*[A-Z])";
        private static final String AT_LEAST_ONE_LOWER_CHARACTER_REGEX = "(?=.*[a-z])";
        private static final String AT_LEAST_ONE_DIGIT_REGEX = "(?=.*[0-9])";
        /**
         * The allowed characters go into the brackets exactly as given, so any that carry meaning
         * inside a character class must already be escaped.
         */
        private static final String AT_LEASE_ONE_SPECIAL_CHARACTER_REGEX_FORMAT = "(?=.*[%s])";
        /**
         * This check is added for every policy, so passwords with spaces or tabs never match, and
         * because it needs at least one character, an empty password never matches even with a
         * minimum length of 0.
         */
        private static final String NO_WHITESPACE_REGEX = "(?=\\S+$)";
        private static final String MIN_LENGTH_REGEX_FORMAT = ".{%d,}";

        private static final String END_STRING_REGEX = "$";

        /**
         * Boxed so each value stays null until its setter runs; build needs all six set.
         */
        private Integer _minimumLength;
        private Boolean _requireUppercaseCharacter;
        private Boolean _requireLowercaseCharacter;
        private Boolean _requireDigit;
        private Boolean _requireSpecialCharacter;
        private String _allowedSpecialCharacters;

        private PasswordPolicyRegexBuilder withUppercaseCharacter(Boolean requireUppercaseCharacter) {
            this._requireUppercaseCharacter = requireUppercaseCharacter;
            return this;
        }

        private PasswordPolicyRegexBuilder withLowercaseCharacter(Boolean requireLowercaseCharacter) {
            this._requireLowercaseCharacter = requireLowercaseCharacter;
            return this;
        }

        private PasswordPolicyRegexBuilder witDigit(Boolean requireDigit) {
            this._requireDigit = requireDigit;
            return this;
        }

        private PasswordPolicyRegexBuilder withSpecialCharacters(Boolean requireSpecialCharacter,
                                                                 String allowedSpecialCharacters) {
            this._requireSpecialCharacter = requireSpecialCharacter;
            this._allowedSpecialCharacters = allowedSpecialCharacters;
            return this;
        }

        private PasswordPolicyRegexBuilder withMinimumLength(Integer minLength) {
            this._minimumLength = minLength;
            return this;
        }

        private void append(boolean append, StringBuilder builder, String string) {
            if (append) {
                builder.append(string);
            }
        }

        /**
         * The string is formatted even when append is false, so a null special-character list
         * becomes the text "null" but is then discarded.
         */
        private void append(boolean append, StringBuilder builder, String format, Object... args) {
            append(append, builder, String.format(format, args));
        }

        /**
         * The lookaheads are zero-width, so their order does not change the result; only the
         * length quantifier consumes characters, and it must sit between the start and end
         * anchors.
         */
        private String build() {
            StringBuilder builder = new StringBuilder();
            append(true, builder, START_STRING_REGEX);
            append(_requireUppercaseCharacter, builder, AT_LEAST_ONE_UPPERCASE_CHARACTER_REGEX);
            append(_requireLowercaseCharacter, builder, AT_LEAST_ONE_LOWER_CHARACTER_REGEX);
            append(_requireDigit, builder, AT_LEAST_ONE_DIGIT_REGEX);
            append(_requireSpecialCharacter, builder, AT_LEASE_ONE_SPECIAL_CHARACTER_REGEX_FORMAT, _allowedSpecialCharacters);
            append(true, builder, NO_WHITESPACE_REGEX);

            append(true, builder, MIN_LENGTH_REGEX_FORMAT, _minimumLength);

            append(true, builder, END_STRING_REGEX);

            return builder.toString();
        }

    }

}
