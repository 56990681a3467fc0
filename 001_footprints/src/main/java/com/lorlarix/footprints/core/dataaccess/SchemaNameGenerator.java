package com.lorlarix.footprints.core.dataaccess;

import com.lorlarix.footprints.core.domain.business.DefinitionSubtype;

/**
 * This interface generates a new schema name for given <code>definitionSubtype</code>.
 */
public interface SchemaNameGenerator {

	/**
	 * Returns a new schema name for the subtype instead of looking up an existing one.
	 */
	public String getNextSchemaName(DefinitionSubtype definitionSubtype);

	}
