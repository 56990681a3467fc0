/*
 * Saves a session-configuration object for a fresh owner id and reads it back by owner and type.
 * It then updates the object, reads it by id, deletes it and finds none left. It also asks the
 * configuration service for a setting's declared defaults and for an unknown key. A second test
 * sets and reads a value on an import-settings object in memory, with nothing saved.
 */
package com.lorlarix.footprints.core.systemconfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorlarix.footprints.core.domain.business.settings.ImportSolutionOperationInfo;
import com.lorlarix.footprints.core.domain.business.settings.ImportSolutionOperationSettings;
import com.lorlarix.footprints.core.domain.business.settings.SystemSessionConfigurationSettings;
import com.lorlarix.footprints.core.domain.core.ConfigurationObjectType;
import com.lorlarix.footprints.core.systemsession.SystemSessionConfigurationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:core-beans.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class DefaultSystemConfigurableObjectServiceTest {

    @Autowired
    private SystemConfigurableObjectService _systemConfigurableObjectService;

    @Autowired
    private SystemConfigurationService _systemConfigurationService;

    @Test
    public void savesReadsBackAndChangesAnObjectAndRefusesAnUnknownKey() {
        // The current time as owner id keeps this owner apart from objects stored by earlier runs.
        final long ownerId = System.currentTimeMillis();
        final SystemSessionConfigurationInfo info = new SystemSessionConfigurationInfo();
        info.setOwnerId(ownerId);
        // Nothing stored yet: the setting's declared default.
        assertEquals(Long.valueOf(15L), info.getUserSessionTimeout());
        info.setUserSessionTimeout(30L);
        // save sets the id on info itself, which the findById call below relies on.
        _systemConfigurableObjectService.save(info);

        SystemSessionConfigurationInfo stored = _systemConfigurableObjectService.findSingleObjectByOwnerIdAndType(
                ConfigurationObjectType.SYSTEM_SESSION_CONFIGURATION, SystemSessionConfigurationInfo.class, ownerId);
        assertEquals(Long.valueOf(30L), stored.getUserSessionTimeout());
        stored.setUserSessionTimeout(45L);
        _systemConfigurableObjectService.update(stored);
        stored = _systemConfigurableObjectService.findById(info.getId(), SystemSessionConfigurationInfo.class);
        assertEquals(Long.valueOf(45L), stored.getUserSessionTimeout());
        // Exactly one object for this owner and type shows that update changed the stored one
        // instead of adding a second.
        assertEquals(1, _systemConfigurableObjectService.findByOwnerIdAndType(ConfigurationObjectType.SYSTEM_SESSION_CONFIGURATION,
                SystemSessionConfigurationInfo.class, ownerId).size());

        _systemConfigurableObjectService.delete(stored);
        // After delete, the single-object lookup returns null rather than throwing.
        assertNull(_systemConfigurableObjectService.findSingleObjectByOwnerIdAndType(
                ConfigurationObjectType.SYSTEM_SESSION_CONFIGURATION, SystemSessionConfigurationInfo.class, ownerId));

        // The defaults contain 15, the same value an unsaved object reported above.
        assertTrue(_systemConfigurationService.getDefaultValues(SystemSessionConfigurationSettings.DEFAULT_USER_SESSION_TIMEOUT,
                SystemSessionConfigurationSettings.class).contains(Long.valueOf(15L)));
        try {
            _systemConfigurationService.getDefaultValues("noSuchSetting", SystemSessionConfigurationSettings.class);
            fail("an unknown setting key must be refused");
        } catch (final SystemConfigurationServiceException e) {
            // An unknown key surfaces as RETRIEVE_ERROR instead of an empty result.
            assertSame(SystemConfigurationServiceErrorCode.RETRIEVE_ERROR, e.getErrorCode());
        }
    }

    @Test
    public void keepsASolutionImportSetting() {
        final ImportSolutionOperationInfo info = new ImportSolutionOperationInfo(System.currentTimeMillis());
        // Nothing is saved; updateValue and getValue work on the object's own values, and getValue
        // returns the value as the requested type.
        info.updateValue(ImportSolutionOperationSettings.ITEM_ADDRESS_BOOK_MAPPING_COLUMN_KEY, "Contact");
        assertEquals("Contact", info.getValue(ImportSolutionOperationSettings.ITEM_ADDRESS_BOOK_MAPPING_COLUMN_KEY, String.class));
    }
}
