package com.lorlarix.footprints.business.container.dynamicitem.copy;

import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;

/**
 * Implementations return true when they handle the field pair, even if nothing is copied, and
 * false so the next copier is tried.
 */
public interface FieldCopier {
	
	/**
	 * Copies value from one field in the source dynamic item to the field in the destination item.
	 */
	public boolean copy(FieldDefinitionVersion fromFieldDefinition, AggregateDynamicItem fromItem, FieldDefinitionVersion toFieldDefinition, AggregateDynamicItem toItem);
}
