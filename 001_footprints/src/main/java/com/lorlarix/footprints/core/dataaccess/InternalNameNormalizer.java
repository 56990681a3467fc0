package com.lorlarix.footprints.core.dataaccess;

import com.lorlarix.footprints.core.domain.business.DefinitionVersion;

/**
 * Provides a way to normalize internal names. More specifically validate and ensure there is no conflict.
 */
public interface InternalNameNormalizer {
	/**
	 * Changes the internal name of all the items fields and rules within a definition. Only the ones not already finalized get changed.
	 * 
	 * @param version
	 *            The definition version with the items fields and rule providing the internal names.
	 */
	void changeInternalNameForItemAndFieldsAndRules(DefinitionVersion version);

	/**
	 * Changes the internal name of all the fields and rules within a definition. Only the ones not already finalized get changed.
	 * 
	 * @param version
	 *            The definition version with the fields and rule providing the internal names.
	 */
	void changeInternalNameForFieldsAndRules(DefinitionVersion version);
}
