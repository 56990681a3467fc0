/*
 * Adds no keys of its own and exposes exactly the keys inherited from
 * ExternalDataSourceConfigurationSettings.
 */
package com.lorlarix.footprints.core.domain.business.settings;

public final class ExternalCsvConfigurationSettings extends ExternalDataSourceConfigurationSettings
{
}
