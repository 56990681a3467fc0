package com.lorlarix.footprints.tool.translation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives ErrorCodeScannerTool in two modes. With -xml it exports the project's error codes to
 * error-code-export.xml. With -properties it reads the language packs under -inputlocation and
 * writes one errorcode properties file for each locale given after -lang.
 */
public class ErrorCodeScannerToolTest {

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Test
    public void exportsTheProjectsErrorCodesToXml() throws Exception {
        ErrorCodeScannerTool scanner = new ErrorCodeScannerTool();
        try {
            scanner.scan(new String[] {"-outputlocation", _folder.getRoot().getPath(), "-xml", "-version", "1.0"}, false);
        } finally {
            // The Spring context is closed in finally so that it is released even if the scan
            // throws.
            scanner.closeSpringContext();
        }

        // The scanner's error messages serve as the assertion message, so a failure shows what the
        // scan reported.
        assertFalse(scanner.getScannerResults().getErrorMessages().toString(), scanner.hasErrors());
        String xml = FileUtils.readFileToString(new File(_folder.getRoot(), "error-code-export.xml"), "UTF-8");
        assertTrue(xml.contains("name=\"Infrastructure.Error.000\""));
        assertTrue(xml.contains("localizedValue=\"Unknown error.\""));
    }

    @Test
    public void writesTheErrorCodePropertiesOfALanguagePack() throws Exception {
        String languagePacks = new File(getClass().getResource("/translation-samples/languagepacks").toURI()).getPath();

        new ErrorCodeScannerTool().scan(new String[] {"-outputlocation", _folder.getRoot().getPath(), "-properties",
            "-inputlocation", languagePacks, "-lang", "fr_FR"}, false);

        // Properties files are read as ISO-8859-1, which is the encoding java.util.Properties uses
        // by default.
        String properties = FileUtils.readFileToString(new File(_folder.getRoot(), "errorcode_fr.properties"), "ISO-8859-1");
        // The fr_FR pack produces errorcode_fr, with only the language part in the file name.
        assertTrue(properties.contains("Infrastructure.Error.000=Erreur inconnue."));
    }

    @Test
    public void twoVariantsOfOneLanguageWriteTwoFiles() throws Exception {
        String pack = FileUtils.readFileToString(new File(getClass().getResource(
            "/translation-samples/languagepacks/fr_FR/FootPrintsLanguagePack.xml").toURI()), "UTF-8");
        File packs = _folder.newFolder("packs");
        for (String locale : new String[] {"zh_CN", "zh_TW"}) {
            // Each copy of the French pack gets its own locale code and uses the locale name as
            // its translation, so each output file can be told apart by its value.
            FileUtils.writeStringToFile(new File(packs, locale + "/FootPrintsLanguagePack.xml"),
                pack.replace("fr_FR", locale).replace("Erreur inconnue.", locale), "UTF-8");
        }

        new ErrorCodeScannerTool().scan(new String[] {"-outputlocation", _folder.getRoot().getPath(), "-properties",
            "-inputlocation", packs.getPath(), "-lang", "zh_CN", "zh_TW"}, false);

        for (String locale : new String[] {"zh_CN", "zh_TW"}) {
            // Both zh files keep the country part in their names, unlike errorcode_fr, so the two
            // variants do not overwrite each other.
            String properties = FileUtils.readFileToString(new File(_folder.getRoot(), "errorcode_" + locale + ".properties"), "ISO-8859-1");
            assertTrue(properties.contains("Infrastructure.Error.000=" + locale));
        }
    }
}
