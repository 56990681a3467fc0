package com.lorlarix.footprints.infrastructure.utility.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class InternalNameUtilsTest {

    @Test
    public void normalizesTruncatesAndNumbersDuplicates() {
        List<String> existing = new ArrayList<String>(Arrays.asList("row_status"));
        assertEquals("row_status_1", InternalNameUtils.generateInternalName("Row Status", "Row Status", existing, 64));
        assertEquals("first_name", InternalNameUtils.generateInternalName(" First-Name! ", " First-Name! ", existing, 64));
        assertEquals("abcdef", InternalNameUtils.generateInternalName("abcdefgh", "abcdefgh", existing, 6));
        assertEquals("abcd_1", InternalNameUtils.generateInternalName("abcdefxy", "abcdefxy", existing, 6));
        assertEquals(Arrays.asList("row_status", "row_status_1", "first_name", "abcdef", "abcd_1"), existing);
    }

    @Test
    public void rejectsNameWithoutUsableCharacters() {
        try {
            InternalNameUtils.generateInternalName("#!?", "#!?", new ArrayList<String>(), 64);
            fail();
        } catch (InternalNameHandlingException ex) {
            assertEquals(InternalNameHandlingErrorCode.INTERNAL_NAME_EMPTY, ex.getErrorCode());
        }
    }
}
