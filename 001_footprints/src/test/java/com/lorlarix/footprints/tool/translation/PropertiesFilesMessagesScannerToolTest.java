package com.lorlarix.footprints.tool.translation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorlarix.footprints.tool.translation.command.PropertiesFilesMessagesScannerCommand;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs PropertiesFilesMessagesScannerCommand from the combined scanner settings file over a fresh
 * copy of the translation samples. With false, the command scans the message sets into export XML
 * files. With true, it writes properties files for the configured locales from the language packs.
 * All output goes under out/ inside the copy.
 */
public class PropertiesFilesMessagesScannerToolTest {

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    private File _samples;

    @Before
    public void copySamples() throws Exception {
        // The samples are copied before each test because one test rewrites the settings file and
        // adds packs, and those changes must not reach the other tests.
        _samples = _folder.newFolder("samples");
        FileUtils.copyDirectory(new File(getClass().getResource("/translation-samples").toURI()), _samples);
    }

    @Test
    public void scansTheFourMessageSetsIntoExports() throws Exception {
        CombinedScannerToolConfiguration configuration = new CombinedScannerToolConfiguration(
            new File(_samples, "combined-scanner.properties").getPath());

        // Only the installer and migration restore exports are checked, and each key is prefixed
        // with its message bundle name.
        assertEquals(0, new PropertiesFilesMessagesScannerCommand(configuration, false).execute());

        String xml = FileUtils.readFileToString(new File(_samples, "out/installer-messages-export.xml"), "UTF-8");
        assertTrue(xml.contains("name=\"FootPrintsInstallerMessages.welcome.title\""));
        assertTrue(new File(_samples, "out/migration-restore-messages-export.xml").exists());
    }

    @Test
    public void generatesThePropertiesFilesOfTheConfiguredLocales() throws Exception {
        CombinedScannerToolConfiguration configuration = new CombinedScannerToolConfiguration(
            new File(_samples, "combined-scanner.properties").getPath());

        assertEquals(0, new PropertiesFilesMessagesScannerCommand(configuration, true).execute());

        String properties = FileUtils.readFileToString(
            new File(_samples, "out/properties/MigrationExportMessages/MigrationExportMessages_fr.properties"), "ISO-8859-1");
        // The writer turns é into a backslash-u escape with uppercase hex digits, even though é
        // fits ISO-8859-1, so the check looks for the escape.
        assertTrue(properties.contains("export.done=Exportation termin\\u00E9e"));
    }

    @Test
    public void twoVariantsOfOneLanguageWriteTwoFiles() throws Exception {
        File settings = new File(_samples, "combined-scanner.properties");
        // Replaces the single fr_FR locale setting with pt_BR and pt_PT. This works only if the
        // settings file contains exactly that text.
        FileUtils.writeStringToFile(settings, FileUtils.readFileToString(settings, "UTF-8")
            .replace("languageLocaleCodes=fr_FR", "languageLocaleCodes=pt_BR,pt_PT"), "UTF-8");
        String pack = FileUtils.readFileToString(new File(_samples, "languagepacks/fr_FR/FootPrintsLanguagePack.xml"), "UTF-8");
        for (String locale : new String[] {"pt_BR", "pt_PT"}) {
            FileUtils.writeStringToFile(new File(_samples, "languagepacks/" + locale + "/FootPrintsLanguagePack.xml"),
                pack.replace("fr_FR", locale).replace("Exportation termin", locale), "UTF-8");
        }

        assertEquals(0, new PropertiesFilesMessagesScannerCommand(new CombinedScannerToolConfiguration(settings.getPath()), true).execute());

        for (String locale : new String[] {"pt_BR", "pt_PT"}) {
            String properties = FileUtils.readFileToString(new File(_samples,
                "out/properties/MigrationExportMessages/MigrationExportMessages_" + locale + ".properties"), "ISO-8859-1");
            // Both files keep the country suffix, so pt_BR does not overwrite pt_PT.
            assertTrue(properties.contains("export.done=" + locale));
        }
    }
}
