/*
 * Loads a properties file through a Commons Configuration file-based builder and keeps both the
 * builder and the loaded configuration as instance state, so `load` must run before either `save`
 * overload or `getProperties`. Loading reads UTF-8, keeps each value as one string, and disables
 * auto-save so nothing reaches disk until a save is called. `save()` writes back to the loaded
 * path through the builder, while `save(path)` writes the same in-memory configuration to another
 * file.
 */
package com.lorlarix.footprints.infrastructure.utility.common;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.builder.BuilderParameters;
import org.apache.commons.configuration2.builder.FileBasedConfigurationBuilder;
import org.apache.commons.configuration2.builder.fluent.Parameters;
import org.apache.commons.configuration2.convert.DisabledListDelimiterHandler;
import org.apache.commons.configuration2.io.FileHandler;
import org.apache.commons.lang3.Validate;

public class PropertiesFileManager {

	public static final String PROPERTIES_SEPARATOR = "=";

	private FileBasedConfigurationBuilder<PropertiesConfiguration> _propertiesConfiguratorBuilder;

	private PropertiesConfiguration _properties;

	public PropertiesConfiguration getProperties() {
		// The check passes once `load` has created the builder; `_properties` is assigned later in
		// `load`.
		Validate.notNull(_propertiesConfiguratorBuilder, "Properties Configuration is null.");
		return _properties;
	}

	public PropertiesConfiguration load(String propertiesFilePath) throws Exception {

		Validate.notBlank(propertiesFilePath, "Properties file path specified is null or empty.");

		Parameters params = new Parameters();

		// Each call replaces the builder and the configuration, so an earlier configuration is no
		// longer the one saved.
		_propertiesConfiguratorBuilder = new FileBasedConfigurationBuilder(PropertiesConfiguration.class);

		// With the disabled list delimiter handler, a value such as "a,b" stays one string instead
		// of being split into a list.
		_propertiesConfiguratorBuilder.configure(new BuilderParameters[] { (BuilderParameters) params.fileBased()
				.setEncoding("UTF-8").setListDelimiterHandler(new DisabledListDelimiterHandler())
				.setPath(propertiesFilePath) });

		_propertiesConfiguratorBuilder.setAutoSave(false);

		_properties = _propertiesConfiguratorBuilder.getConfiguration();

		// These layout settings shape how saved files are written: every entry uses "=" and each
		// value goes on one line.
		_properties.getLayout().setGlobalSeparator(PROPERTIES_SEPARATOR);
		_properties.getLayout().setForceSingleLine(true);

		return _properties;

	}

	public void save() throws Exception {
		Validate.notNull(_propertiesConfiguratorBuilder, "Properties Configurator Builder is null.");
		_propertiesConfiguratorBuilder.save();
	}

	public void save(String propertiesFilePath) throws Exception {
		Validate.notNull(_propertiesConfiguratorBuilder, "Properties Configurator Builder is null.");
		Validate.notBlank(propertiesFilePath, "Properties file path specified is null or empty.");
		// The FileHandler wraps the configuration itself, so this writes to the given path and
		// leaves the builder's own file location as loaded.
		FileHandler fileHandler = new FileHandler(_properties);
		fileHandler.save(propertiesFilePath);
	}
}
