package com.lorlarix.footprints.business.externalapi;

import com.lorlarix.footprints.core.domain.business.settings.ExternalApiSystemConfigurationInfo;

/**
 * Reads the settings of the external SOAP API.
 */
public interface ExternalApiConfigurationService {

    ExternalApiSystemConfigurationInfo getSystemConfigurationInfo();
}
