/*
 * Checks which dynamic columns an item definition version produces. The test builds an item with
 * one text field and one assignment field, then compares the set of column names against the
 * soft-delete id column plus the text field's name. The helpers give each version a Definition
 * whose name, definition guid and version guid all come from one string. Each field's type is
 * given only through a fieldType configuration setting value, never through a setter.
 */
package com.lorlarix.footprints.core.domain.business;

import static org.junit.Assert.assertEquals;

import com.lorlarix.footprints.core.dataaccess.DynamicColumnSpecification;
import com.lorlarix.footprints.core.dataaccess.SoftDeleteIdColumn;
import com.lorlarix.footprints.core.domain.core.ConfigurationSetting;
import com.lorlarix.footprints.core.domain.core.ConfigurationSettingValue;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.domain.core.DefinitionVersionConfigurationSettingValue;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

public class ItemDefinitionVersionTest {

    @Test
    public void itemTableHasSoftDeleteColumnAndOneColumnPerFieldExceptAssignmentFields() {
        ItemDefinitionVersion item = version(new ItemDefinitionVersion(), "ticket");
        item.addFieldDefinitionVersion(field("title", FieldType.TEXTFIELD));
        item.addFieldDefinitionVersion(field("assignees", FieldType.ASSIGNMENTFIELD));

        // A TreeSet makes the comparison ignore the order in which the columns come back, and it
        // collapses duplicate names.
        Set<String> columnNames = new TreeSet<>();
        for (DynamicColumnSpecification column : item.getDynamicColumnSpecifications()) {
            columnNames.add(column.getName());
        }

        // Two names are expected. The assignment field adds no column, and the text field's column
        // carries its definition name, here "title".
        assertEquals(new TreeSet<>(Arrays.asList(SoftDeleteIdColumn.COLUMN_SPECIFICATION.getName(), "title")), columnNames);
    }

    private static FieldDefinitionVersion field(String name, FieldType fieldType) {
        FieldDefinitionVersion field = version(new FieldDefinitionVersion(), name);
        // The setting is created on the fly from its key and typed String, and updateValue stores
        // the enum constant's name, so ASSIGNMENTFIELD is kept as that text.
        ConfigurationSettingValue settingValue = new DefinitionVersionConfigurationSettingValue(
                ConfigurationSetting.createConfigurationSetting("fieldType"), ConfigurationValueTypeCode.String);
        settingValue.updateValue(fieldType.name(), ConfigurationValueTypeCode.String);
        field.getConfigurationSettingValues().add(settingValue);
        return field;
    }

    /**
     * This is generic so one helper serves items and fields alike. For the name "title" it sets
     * the definition guid "title-guid" and the version guid "title-version".
     */
    private static <T extends DefinitionVersion> T version(T version, String name) {
        Definition definition = new Definition();
        definition.setName(name);
        definition.setGuid(name + "-guid");
        version.setDefinition(definition);
        version.setGuid(name + "-version");
        return version;
    }
}
