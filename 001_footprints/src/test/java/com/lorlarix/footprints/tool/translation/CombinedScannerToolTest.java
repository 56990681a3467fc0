package com.lorlarix.footprints.tool.translation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import com.lorlarix.footprints.tool.translation.command.JavaScriptScannerCommand;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the combined scanner over a copy of the translation samples and checks that its single
 * en_US language pack holds every listed namespace. It also checks that the JavaScript scanner
 * command reports failure when its source folder is gone. The samples are copied into a temporary
 * folder because output is written under out/ inside the copy and the second test deletes a folder
 * from it.
 */
public class CombinedScannerToolTest {

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Test
    public void scansEverythingAndMergesItIntoOneLanguagePack() throws Exception {
        File samples = _folder.newFolder("samples");
        FileUtils.copyDirectory(new File(getClass().getResource("/translation-samples").toURI()), samples);
        // Reflection with setAccessible reaches the constructor and scanCodeBase whatever their
        // access. This lets the test hand scanCodeBase a configuration object directly.
        Constructor<CombinedScannerTool> constructor = CombinedScannerTool.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        Method scanCodeBase = CombinedScannerTool.class.getDeclaredMethod("scanCodeBase", CombinedScannerToolConfiguration.class);
        scanCodeBase.setAccessible(true);

        scanCodeBase.invoke(constructor.newInstance(),
            new CombinedScannerToolConfiguration(new File(samples, "combined-scanner.properties").getPath()));

        String xml = FileUtils.readFileToString(new File(samples, "out/language-pack/en_US/FootPrintsLanguagePack.xml"), "UTF-8");
        for (String namespace : new String[] {"default", "analytics", "ENUMS", "Infrastructure.Error", "CORE_MESSAGING",
            "InstallerMessages", "MigrationRestoreMessages"}) {
            // The namespace is used as the assertion message, so a failure names the namespace
            // that is missing.
            assertTrue(namespace, xml.contains("<applicationElementNamespace name=\"" + namespace + "\">"));
        }
    }

    @Test
    public void javaScriptScanOfAMissingSourceFolderReportsFailure() throws Exception {
        File samples = _folder.newFolder("samples");
        FileUtils.copyDirectory(new File(getClass().getResource("/translation-samples").toURI()), samples);
        FileUtils.deleteDirectory(new File(samples, "javascript"));

        // execute returns 1 when the javascript folder is missing, while the other commands in
        // these tests return 0 on success.
        assertEquals(1, new JavaScriptScannerCommand(
            new CombinedScannerToolConfiguration(new File(samples, "combined-scanner.properties").getPath())).execute());
    }
}
