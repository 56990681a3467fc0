package com.lorlarix.footprints.business.container.definition.publisher;

import com.lorlarix.footprints.core.domain.business.DefinitionVersion;

/**
 * The implementations of this interface provide services to publish ContainerDefinitions.
 * 
 */
public interface DefinitionPublisher {

	/**
	 * Publishes the definition version.
	 * 
	 * @param definitionVersion
	 *            Definition version to be published
	 */
	void publish(final DefinitionVersion definitionVersion);
}
