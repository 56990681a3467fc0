/*
 * Runs the DMF generator on the fr_FR sample language pack and checks both files it writes to the
 * output folder. One is the definition modifier file, which sets a translated caption on a button
 * found by XPath. The other is the report editor template modifier file.
 */
package com.lorlarix.footprints.tool.translation;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AnalyticsDmfGeneratorToolTest {

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Test
    public void writesTheDefinitionModifierAndEditorFilesOfALocale() throws Exception {
        String languagePacks = new File(getClass().getResource("/translation-samples/languagepacks").toURI()).getPath();

        new AnalyticsDmfGeneratorTool().run(new String[] {"-inputlocation", languagePacks, "-outputlocation",
            _folder.getRoot().getPath(), "-lang", "fr_FR"});

        String dmf = FileUtils.readFileToString(new File(_folder.getRoot(), "footprints.dmf_fr_FR.xml"), "UTF-8");
        assertTrue(dmf.contains("<SetAttribute XPath=\"//Button[@Caption='Export to Excel']\" Caption=\"Exporter vers Excel\" />"));
        String tmf = FileUtils.readFileToString(new File(_folder.getRoot(), "ReportEditor.TmfAgWrapper_fr_FR.xml"), "UTF-8");
        assertTrue(tmf.contains("Incidents par priorit\u00e9"));
        // Checking the closing tag shows that the template file is written through to its end.
        assertTrue(tmf.trim().endsWith("</TemplateModifier>"));
    }
}
