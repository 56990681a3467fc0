/*
 * Contract for updating the mapping of an external mapping definition version, returning a
 * version.
 */
package com.lorlarix.footprints.business.mapping;

import com.lorlarix.footprints.core.domain.business.ExternalMappingDefinitionVersion;

public interface MappingService {

	ExternalMappingDefinitionVersion updateMapping(ExternalMappingDefinitionVersion definition);

}
