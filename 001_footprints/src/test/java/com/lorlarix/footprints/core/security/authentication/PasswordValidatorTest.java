/*
 * Builds a policy needing upper and lower case, a digit, a special character from "!@" and 8
 * characters, then tests one valid password and six that each break one rule.
 */
package com.lorlarix.footprints.core.security.authentication;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorlarix.footprints.core.domain.core.authentication.AuthenticationPasswordPolicy;

import org.junit.Test;

public class PasswordValidatorTest {

    @Test
    public void acceptsOnlyPasswordsMeetingEveryRuleOfThePolicy() {
        AuthenticationPasswordPolicy policy = new AuthenticationPasswordPolicy();
        policy.setRequireUppercaseCharacter(true);
        policy.setRequireLowercaseCharacter(true);
        policy.setRequireDigit(true);
        policy.setRequireSpecialCharacter(true);
        policy.setAllowedSpecialCharacters("!@");
        policy.setMinimumLength(8);
        PasswordValidator validator = new PasswordValidator();

        assertTrue(validator.isValid(policy, "Abcdefg1!"));
        assertFalse(validator.isValid(policy, "abcdefg1!"));
        assertFalse(validator.isValid(policy, "ABCDEFG1!"));
        assertFalse(validator.isValid(policy, "Abcdefgh!"));
        // Its only special character, '#', is not an allowed one.
        assertFalse(validator.isValid(policy, "Abcdefg1#"));
        // Five characters, below the minimum of 8.
        assertFalse(validator.isValid(policy, "Abc1!"));
        // Meets every listed rule at 10 characters, so the space alone causes the refusal.
        assertFalse(validator.isValid(policy, "Abc defg1!"));
    }
}
