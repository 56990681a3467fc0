package com.lorlarix.footprints.tool.translation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Scans the sample report files into analytics-export.xml and checks which strings reach the
 * export and which are skipped.
 */
public class AnalyticsScannerToolTest {

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Test
    public void exportsReportStringsAndSkipsTheUntranslatableOnes() throws Exception {
        String reports = new File(getClass().getResource("/translation-samples/reports").toURI()).getPath();
        AnalyticsScannerTool tool = new AnalyticsScannerTool();

        tool.scanReportFiles(reports, _folder.getRoot().getPath(), "1.0");

        // These counts come from the sample reports, so changing those samples changes the
        // expected numbers.
        assertEquals(4, tool.getScannerResults().size());
        assertEquals(2, tool.getThirdPartyScannerResults().size());
        String xml = FileUtils.readFileToString(new File(_folder.getRoot(), "analytics-export.xml"), "UTF-8");
        // Each key joins the element type, the attribute and the text with double bars.
        assertTrue(xml.contains("||DataTable||Caption||Incidents by priority\""));
        // Each of these sample values is one the scanner must skip, so none may appear anywhere in
        // the export.
        assertFalse(xml.contains("@Request.Count~"));
        assertFalse(xml.contains("\"123\""));
        assertFalse(xml.contains("logo"));
        assertFalse(xml.contains("Not scanned"));
    }
}
