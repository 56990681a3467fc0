/*
 * Checks that getValid trims surrounding spaces and accepts a three-character value when only a
 * minimum length of 2 is set.
 */
package com.lorlarix.footprints.core.domain;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextValidationUtilsTest {

    @Test
    public void validatesAMinimumLengthWithoutAMaximum() {
        assertEquals("abc", TextValidationUtils.getValid(" abc ", "label", true, 2,
                TextValidationUtils.NO_MAXIMUM_LENGTH, true, null));
    }
}
