/*
 * Shows category tree field values as names through the parent class's cache, named
 * CategoryTreeNameCache. A value whose name loads as null is shown unchanged.
 */
package com.lorlarix.footprints.business.container.search;

import java.io.Serializable;

import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldType;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Shows a category tree field's value (the id of the chosen node) as the node's name.
 */
@Component
public class CategoryTreeFieldTransformer extends CachedNameFieldTransformer {

	@Autowired
	private ContainerDefinitionService _containerDefinitionService;

	public CategoryTreeFieldTransformer() {
		super("CategoryTreeNameCache", FieldType.CATEGORYTREEFIELD);
	}

	@Override
	protected Serializable loadName(String value) {
		// The cached value's text is read as a definition id. Text that is not a whole number,
		// such as "12a", makes Long.parseLong throw NumberFormatException.
		DefinitionVersion version = _containerDefinitionService.findActiveVersionByDefinitionId(Long.parseLong(value));
		// With no active version the result is null, so the parent class keeps the raw value.
		return version == null ? null : version.getExternalName();
	}

}
