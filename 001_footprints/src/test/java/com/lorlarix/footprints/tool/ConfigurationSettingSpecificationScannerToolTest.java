package com.lorlarix.footprints.tool;

import static org.junit.Assert.assertTrue;

import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;
import com.lorlarix.footprints.tool.translation.ScannerToolException;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the configuration setting scanner into a file in a temporary folder and checks the exported
 * XML. It also shows that a setting with no category makes the scan throw ScannerToolException.
 * The boolean argument decides whether test classes are scanned. With false, UncategorizedSettings
 * stays out and the export succeeds. With true, it is picked up and fails the scan.
 */
public class ConfigurationSettingSpecificationScannerToolTest {

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    /**
     * A setting without its ConfigurationCategorySpecification; scanned only when test classes are included.
     */
    public static final class UncategorizedSettings implements ConfigurationSettingsSpecification {
        /**
         * The empty description and String value type do not matter here; only the missing
         * category annotation does.
         */
        @ConfigurationSettingSpecification(displayName = "Uncategorized", description = "", valueTypeCode = ConfigurationValueTypeCode.String)
        public static final String UNCATEGORIZED = "uncategorized";
    }

    @Test
    public void exportsTheSettingsUnderTheirAreaCategoryAndKey() throws Exception {
        File results = new File(_folder.getRoot(), "configuration-settings-export.xml");

        ConfigurationSettingSpecificationScannerTool.scanConfigurationSettingSpecificationClasses(results.getPath(), false, "1.0");

        String xml = FileUtils.readFileToString(results, "UTF-8");
        assertTrue(xml.contains("<applicationElementNamespace name=\"CORE_MESSAGING\">"));
        // The label element must follow the setting element after exactly one newline, so this
        // checks the writer's layout as well as the area.category.key naming.
        assertTrue(xml.contains("name=\"CORE.CORE_MESSAGING.smtpServerName\">\n<localizedString localizedValue=\"SMTP Server\" stringUsageType=\"LABEL\"/>"));
    }

    @Test(expected = ScannerToolException.class)
    public void aSettingWithoutCategoryFailsTheScan() throws Exception {
        ConfigurationSettingSpecificationScannerTool.scanConfigurationSettingSpecificationClasses(
            new File(_folder.getRoot(), "results.xml").getPath(), true, "1.0");
    }
}
