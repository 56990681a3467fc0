/*
 * Holds no setting keys of its own and can't be instantiated, so it only exposes what
 * DefinitionVersionConfigurationSettings declares.
 */
package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.business.settings.commons.DefinitionVersionConfigurationSettings;

public final class StaticRelationConfigurationSettings extends DefinitionVersionConfigurationSettings
{
    // NONINSTANTIABLE: private constructor prevents instantiation:
    private StaticRelationConfigurationSettings() {
    }
}
