/*
 * Runs two scanners into one exports folder, merges both exports into a language pack folder named
 * en_US, and checks the pack's XML. The order matters: both export files must exist before merge
 * reads them. The analytics scanner takes the version as its third argument, and the Java strings
 * scanner takes it as its second.
 */
package com.lorlarix.footprints.tool.translation;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TranslationExportMergeToolTest {

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Test
    public void mergesScannerExportsIntoAnEnglishLanguagePack() throws Exception {
        File exports = _folder.newFolder("exports");
        // The sample reports come from the test classpath and are turned into a file path through
        // a URI, so escaped characters in the resource URL are decoded.
        new AnalyticsScannerTool().scanReportFiles(
            new File(getClass().getResource("/translation-samples/reports").toURI()).getPath(), exports.getPath(), "2.5");
        new JavaStringsScannerTool().scanJavaClassesForTranslatableStrings(exports.getPath(), "2.5");
        File languagePack = _folder.newFolder("en_US");

        new TranslationExportMergeTool().merge(languagePack.getPath(), Arrays.asList(
            new File(exports, "analytics-export.xml").getPath(), new File(exports, "java-strings-export.xml").getPath()));

        String xml = FileUtils.readFileToString(new File(languagePack, "FootPrintsLanguagePack.xml"), "UTF-8");
        // The only values given are the folder name en_US and the version 2.5, and both must show
        // up in the pack's header attributes.
        assertTrue(xml.contains("locale=\"en_US\" productRelease=\"2.5\""));
        assertTrue(xml.contains("<applicationElementNamespace name=\"analytics.ThirdParty.Logi\">"));
        assertTrue(xml.contains("<applicationElementNamespace name=\"LICENSE\">"));
    }
}
