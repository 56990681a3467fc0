/*
 * Runs the enum scanner for version 1.0 into a temporary folder, then checks that
 * translatable-enums-export.xml written there holds an ENUMS namespace element.
 */
package com.lorlarix.footprints.tool.translation;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TranslatableEnumScannerToolTest {

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so no export file is left
     * behind.
     */
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Test
    public void exportsTheProjectsTranslatableEnums() throws Exception {
        new TranslatableEnumScannerTool().scan("1.0", _folder.getRoot().getPath());

        String xml = FileUtils.readFileToString(new File(_folder.getRoot(), "translatable-enums-export.xml"), "UTF-8");
        assertTrue(xml.contains("<applicationElementNamespace name=\"ENUMS\">"));
    }
}
