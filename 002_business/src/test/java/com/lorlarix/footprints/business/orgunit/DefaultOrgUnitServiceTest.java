/*
 * Unit test, run without a Spring context, of DefaultOrgUnitService sorting contact item
 * associations newest first by the createdOn setting of each contact's workspace. The association
 * helper builds a workspace carrying that date, adds a contact item version to it, and wraps the
 * contact in an association.
 */
package com.lorlarix.footprints.business.orgunit;

import static org.junit.Assert.assertEquals;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.business.container.definition.OrgUnitContactItemAssociation;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.Definition;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.core.ConfigurationSetting;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.domain.core.DefinitionVersionConfigurationSettingValue;

import java.util.List;

import org.joda.time.DateTime;
import org.junit.Test;

public class DefaultOrgUnitServiceTest {

    @Test
    public void associationsAreSortedNewestContainerFirst() {
        // The 2020 association is passed first and the 2021 one second, so a sort that kept the
        // input order would fail the assertion.
        OrgUnitContactItemAssociation older = association("older", new DateTime(2020, 1, 1, 0, 0));
        OrgUnitContactItemAssociation newer = association("newer", new DateTime(2021, 1, 1, 0, 0));

        List<OrgUnitContactItemAssociation> sorted = new DefaultOrgUnitService()
                .sortOrgUnitAssociationsByContainerCreateDateDesc(Lists.newArrayList(older, newer));

        assertEquals(Lists.newArrayList(newer, older), sorted);
    }

    private static OrgUnitContactItemAssociation association(String name, DateTime createdOn) {
        // The workspace gets an empty Definition because the test sets only its createdOn date.
        ContainerDefinitionVersion workspace = new ContainerDefinitionVersion();
        workspace.setDefinition(new Definition());
        // A Date-typed createdOn setting holding the given DateTime is added to the workspace's
        // setting values.
        DefinitionVersionConfigurationSettingValue createdOnValue = new DefinitionVersionConfigurationSettingValue(
                ConfigurationSetting.createConfigurationSetting("createdOn"), ConfigurationValueTypeCode.Date);
        createdOnValue.updateValue(createdOn, ConfigurationValueTypeCode.Date);
        workspace.getConfigurationSettingValues().add(createdOnValue);
        ItemDefinitionVersion contact = new ItemDefinitionVersion();
        Definition definition = new Definition();
        definition.setName(name);
        contact.setDefinition(definition);
        // The contact is added to the workspace that carries the date.
        workspace.addItemDefinitionVersion(contact);
        // The other three constructor arguments are null because the test uses only the contact.
        return new OrgUnitContactItemAssociation(null, contact, null, null);
    }
}
