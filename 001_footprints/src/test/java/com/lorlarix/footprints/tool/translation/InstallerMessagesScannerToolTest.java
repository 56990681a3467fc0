package com.lorlarix.footprints.tool.translation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs InstallerMessagesScannerTool in two steps. The first scans the installer sources into
 * installer-messages-export.xml. The second, with -properties, turns a language pack into a
 * FootPrintsInstallerMessages properties file. run returns 0 on success, and each call asserts
 * that.
 */
public class InstallerMessagesScannerToolTest {

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Test
    public void scansInstallerMessagesAndWritesTheirTranslations() throws Exception {
        File samples = new File(getClass().getResource("/translation-samples").toURI());
        String out = _folder.getRoot().getPath();
        InstallerMessagesScannerTool tool = new InstallerMessagesScannerTool();

        assertEquals(0, tool.run(new String[] {"-installerlocation", new File(samples, "sources").getPath(), "-xmlfileslocation", out}));
        // In this mode, xmlfileslocation is the folder of language packs, with one subfolder per
        // locale such as fr_FR.
        assertEquals(0, tool.run(new String[] {"-properties", "-xmlfileslocation", new File(samples, "languagepacks").getPath(),
            "-propertyfileslocation", out, "-lang", "fr_FR"}));

        String xml = FileUtils.readFileToString(new File(out, "installer-messages-export.xml"), "UTF-8");
        assertTrue(xml.contains("localizedValue=\"Cannot connect to the database {0}.\""));
        // fr_FR produces the file suffix _fr, and the value comes from the French pack.
        String properties = FileUtils.readFileToString(new File(out, "FootPrintsInstallerMessages_fr.properties"), "ISO-8859-1");
        assertTrue(properties.contains("welcome.title=Bienvenue dans le programme d'installation"));
    }

    @Test
    public void twoVariantsOfOneLanguageWriteTwoFiles() throws Exception {
        String pack = FileUtils.readFileToString(new File(getClass().getResource("/translation-samples/languagepacks/fr_FR/"
            + InstallerMessagesScannerTool.LANGUAGE_PACK_FILE_NAME).toURI()), "UTF-8");
        for (String locale : new String[] {"zh_CN", "zh_TW"}) {
            // Each locale's pack is a copy of the French one with the locale written in as the
            // welcome text. It is placed under root/locale/ with the name the tool reads.
            FileUtils.writeStringToFile(new File(_folder.getRoot(), locale + "/" + InstallerMessagesScannerTool.LANGUAGE_PACK_FILE_NAME),
                pack.replace("fr_FR", locale).replace("Bienvenue", locale), "UTF-8");
        }
        String root = _folder.getRoot().getPath();
        // The locales are passed with hyphens, yet the packs and the expected files use
        // underscores, so the tool must map zh-CN to zh_CN.
        assertEquals(0, new InstallerMessagesScannerTool().run(new String[] {"-properties", "-xmlfileslocation", root,
            "-propertyfileslocation", root, "-lang", "zh-CN", "zh-TW"}));

        for (String locale : new String[] {"zh_CN", "zh_TW"}) {
            String properties = FileUtils.readFileToString(new File(root, "FootPrintsInstallerMessages_" + locale + ".properties"), "ISO-8859-1");
            assertTrue(properties.contains("welcome.title=" + locale));
        }
    }
}
