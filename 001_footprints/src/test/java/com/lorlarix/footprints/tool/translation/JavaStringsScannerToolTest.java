package com.lorlarix.footprints.tool.translation;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Scans the project's Java classes for translatable strings. It checks that
 * java-strings-export.xml holds a namespace and carries the release passed as the version
 * argument.
 */
public class JavaStringsScannerToolTest {

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Test
    public void exportsTheProjectsTranslatableStrings() throws Exception {
        new JavaStringsScannerTool().scanJavaClassesForTranslatableStrings(_folder.getRoot().getPath(), "1.0");

        String xml = FileUtils.readFileToString(new File(_folder.getRoot(), "java-strings-export.xml"), "UTF-8");
        assertTrue(xml.contains("<applicationElementNamespace name="));
        assertTrue(xml.contains("productRelease=\"1.0\""));
    }
}
