/*
 * Exercises DefaultValueHelper.setDynamicItemDefaultValues on a hand-built item definition
 * version, whose fields and option values get their settings only as configuration setting values.
 * Each test adds fields to the shared _item created in setUp, fills a fresh AggregateDynamicItem,
 * and reads the values back by field definition name. The second test covers dependencies. An
 * option value of the parent field carries a JSON map from a child field's definition guid to the
 * internal names of the child values it allows. The child's default is applied only when the
 * parent's current value allows it.
 */
package com.lorlarix.footprints.core.domain.business.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.Definition;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ValueDefinitionVersion;
import com.lorlarix.footprints.core.domain.core.ConfigurationSetting;
import com.lorlarix.footprints.core.domain.core.ConfigurationSettingValue;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.domain.core.DefinitionVersionConfigurationSettingValue;

import org.junit.Before;
import org.junit.Test;
import org.springframework.test.util.ReflectionTestUtils;

public class DefaultValueHelperTest {

    private DefaultValueHelper _helper;
    private ItemDefinitionVersion _item;

    @Before
    public void setUp() {
        _helper = new DefaultValueHelper();
        // The helper is constructed directly rather than taken from a context, so its collaborator
        // is set by reflection into the named private field.
        ReflectionTestUtils.setField(_helper, "_fieldDependencyHelper", new FieldDependencyHelper());
        // A new item for each test keeps one test's fields out of the next, since field()
        // registers every field it builds on _item.
        _item = version(new ItemDefinitionVersion(), "ticket");
    }

    @Test
    public void newItemGetsDefaultValueOrEmptyValueOfEachField() {
        FieldDefinitionVersion priority = field("priority", FieldType.COMBO);
        value(priority, "High", "high", true, null);
        value(priority, "Low", "low", false, null);
        field("title", FieldType.TEXTFIELD);
        AggregateDynamicItem newItem = new AggregateDynamicItem(1L);

        _helper.setDynamicItemDefaultValues(_item, newItem);

        // priority has its High option marked as default, so that text is copied. title has no
        // options at all and ends up with an empty string, not null.
        assertEquals("High", newItem.getDynamicFieldValue("priority"));
        assertEquals("", newItem.getDynamicFieldValue("title"));
    }

    @Test
    public void dependentFieldTakesItsDefaultOnlyWhereTheParentValueAllowsIt() {
        FieldDefinitionVersion category = field("category", FieldType.COMBO);
        FieldDefinitionVersion type = field("type", FieldType.COMBO);
        value(type, "Laptop", "laptop", true, null);
        value(type, "Tool", "tool", false, null);
        // The key "type-guid" is the definition guid that version() gives the type field, and
        // "laptop" is the internal name of its Laptop option. So Hardware allows the default of
        // type, while Software allows only the non-default tool.
        value(category, "Hardware", "hardware", false, "{\"type-guid\":[\"laptop\"]}");
        value(category, "Software", "software", false, "{\"type-guid\":[\"tool\"]}");

        AggregateDynamicItem hardwareItem = new AggregateDynamicItem(1L);
        hardwareItem.setDynamicFieldValue("category", "Hardware");
        _helper.setDynamicItemDefaultValues(_item, hardwareItem);
        // category is preset to Hardware, whose map lists laptop for type, so type's default
        // Laptop is written.
        assertEquals("Laptop", hardwareItem.getDynamicFieldValue("type"));

        AggregateDynamicItem softwareItem = new AggregateDynamicItem(1L);
        softwareItem.setDynamicFieldValue("category", "Software");
        _helper.setDynamicItemDefaultValues(_item, softwareItem);
        // Software allows only tool, which is not the default, so type is left unset: null here,
        // unlike the empty string a field without options gets.
        assertNull(softwareItem.getDynamicFieldValue("type"));
    }

    private FieldDefinitionVersion field(String name, FieldType fieldType) {
        FieldDefinitionVersion field = version(new FieldDefinitionVersion(), name);
        put(field, "fieldType", fieldType.name(), ConfigurationValueTypeCode.String);
        // Boolean settings are stored with the Boolean type code, while fieldType uses String.
        put(field, "isJournalingField", Boolean.FALSE, ConfigurationValueTypeCode.Boolean);
        _item.addFieldDefinitionVersion(field);
        return field;
    }

    /**
     * value is the option's display text, which is what lands on the item. internalName names the
     * option's Definition, so its guids derive from it. dependencies, when given, are stored as a
     * Text setting.
     */
    private void value(FieldDefinitionVersion field, String value, String internalName, boolean isDefault, String dependencies) {
        ValueDefinitionVersion valueVersion = version(new ValueDefinitionVersion(), internalName);
        put(valueVersion, "optionValue", value, ConfigurationValueTypeCode.String);
        put(valueVersion, "isDefault", isDefault, ConfigurationValueTypeCode.Boolean);
        if (dependencies != null) {
            put(valueVersion, "fieldDependencies", dependencies, ConfigurationValueTypeCode.Text);
        }
        field.addValueDefinitionVersion(valueVersion);
    }

    private static <T extends DefinitionVersion> T version(T version, String name) {
        Definition definition = new Definition();
        definition.setName(name);
        definition.setGuid(name + "-guid");
        version.setDefinition(definition);
        version.setGuid(name + "-version");
        return version;
    }

    private static void put(DefinitionVersion version, String key, Object value, ConfigurationValueTypeCode type) {
        ConfigurationSettingValue settingValue = new DefinitionVersionConfigurationSettingValue(ConfigurationSetting.createConfigurationSetting(key), type);
        settingValue.updateValue(value, type);
        version.getConfigurationSettingValues().add(settingValue);
    }
}
