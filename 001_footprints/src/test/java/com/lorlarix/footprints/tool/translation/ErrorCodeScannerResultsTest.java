package com.lorlarix.footprints.tool.translation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

public class ErrorCodeScannerResultsTest {

    @Test
    public void aCodeDefinedTwiceIsAnErrorAndKeepsItsFirstMessage() {
        ErrorCodeScannerResults results = new ErrorCodeScannerResults();
        results.addValidErrorCode(String.class, "Core.Test.001", "first");
        results.addValidErrorCode(Integer.class, "Core.Test.001", "second");

        assertTrue(results.hasErrors());
        assertTrue(results.getErrorMessages().get(0).contains("java.lang.String"));
        assertEquals(Collections.singletonMap("Core.Test.001", "first"), results.getValidErrorCodes());
    }
}
