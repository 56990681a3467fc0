/*
 * A plain unit test of DefaultAdvancedQueryBuilder.buildLinkedWithQuery, with no Spring context.
 * It builds in memory a workspace with two item definitions, each holding one field whose external
 * name is "Title" but whose definition names differ. It passes a single condition keyed by "Title"
 * and checks that there is one item query per definition, in the given order. Each query's
 * condition must carry its own definition's field name. version attaches a Definition with a name
 * and GUID, a version GUID and an externalName setting, and setting appends one String
 * configuration value.
 */
package com.lorlarix.footprints.business.container.search;

import static org.junit.Assert.assertEquals;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.Definition;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.Directionality;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.core.ConfigurationSetting;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.domain.core.DefinitionVersionConfigurationSettingValue;
import com.lorlarix.footprints.core.search.ConstraintType;
import com.lorlarix.footprints.core.search.query.FieldQueryCondition;
import com.lorlarix.footprints.core.search.query.SearchQuery;

import java.util.Map;

import org.junit.Test;

public class DefaultAdvancedQueryBuilderTest {

    /**
     * Two record types whose "Title" fields have different internal names: each item query keeps its own field name.
     */
    @Test
    public void eachItemQueryKeepsItsOwnFieldNameForASharedExternalName() {
        ContainerDefinitionVersion workspace = version(new ContainerDefinitionVersion(), "workspace");
        // The workspace also gets a containerSchemaName setting alongside its externalName.
        setting(workspace, "containerSchemaName", "workspace");
        ItemDefinitionVersion ticket = version(new ItemDefinitionVersion(), "ticket");
        workspace.addItemDefinitionVersion(ticket);
        ticket.addFieldDefinitionVersion(version(new FieldDefinitionVersion(), "ticketTitle"));
        ItemDefinitionVersion problem = version(new ItemDefinitionVersion(), "problem");
        workspace.addItemDefinitionVersion(problem);
        problem.addFieldDefinitionVersion(version(new FieldDefinitionVersion(), "problemTitle"));
        Map<String, FieldQueryCondition> fieldValueMap = Maps.newHashMap();
        // One condition, keyed by and named for the shared external name "Title", requires it to
        // equal "Printer".
        fieldValueMap.put("Title", FieldQueryCondition.build("Title", null, null, Boolean.FALSE, ConstraintType.EQUALS, "Printer", null));

        // The item definitions are passed as ticket then problem, which is why item query 0 is
        // checked against ticketTitle and item query 1 against problemTitle.
        SearchQuery query = new DefaultAdvancedQueryBuilder().buildLinkedWithQuery(Lists.newArrayList(ticket, problem), fieldValueMap,
                Directionality.NODE1_TO_NODE2, 1L, Maps.newHashMap(), 10);

        // "ticketTitle" is the name version gave the ticket field's Definition; the shared "Title"
        // has been resolved separately within each item definition.
        assertEquals("ticketTitle", ((FieldQueryCondition) query.getItemQueries().get(0).getConditions().get(0)).getFieldName());
        assertEquals("problemTitle", ((FieldQueryCondition) query.getItemQueries().get(1).getConditions().get(0)).getFieldName());
    }

    private static <T extends DefinitionVersion> T version(T version, String name) {
        Definition definition = new Definition();
        definition.setName(name);
        definition.setGuid(name + "-guid");
        version.setDefinition(definition);
        version.setGuid(name + "-version");
        // Fields all get the external name "Title" so that the two share it; every other version
        // uses its own name.
        setting(version, "externalName", version instanceof FieldDefinitionVersion ? "Title" : name);
        return version;
    }

    /**
     * Creates a String-typed setting value for the key, stores the value and appends it to the
     * version's own list of configuration setting values.
     */
    private static void setting(DefinitionVersion version, String key, String value) {
        DefinitionVersionConfigurationSettingValue settingValue = new DefinitionVersionConfigurationSettingValue(
                ConfigurationSetting.createConfigurationSetting(key), ConfigurationValueTypeCode.String);
        settingValue.updateValue(value, ConfigurationValueTypeCode.String);
        version.getConfigurationSettingValues().add(settingValue);
    }
}
