/*
 * Overrides the loadName hook of CachedNameFieldTransformer, which is built here with the cache
 * name QuickTemplateNameCache and FieldType.QUICKTEMPLATEFIELD.
 */
package com.lorlarix.footprints.business.container.search;

import java.io.Serializable;

import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldType;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Shows a quick template field's value (the id of the template) as the template's name.
 */
@Component
public class QuickTemplateFieldTransformer extends CachedNameFieldTransformer {

	@Autowired
	private ContainerDefinitionService _containerDefinitionService;

	public QuickTemplateFieldTransformer() {
		super("QuickTemplateNameCache", FieldType.QUICKTEMPLATEFIELD);
	}

	@Override
	protected Serializable loadName(String value) {
		// The value must be decimal digits that fit a long; Long.parseLong throws
		// NumberFormatException otherwise, for example on 12a.
		DefinitionVersion version = _containerDefinitionService.findActiveVersionByDefinitionId(Long.parseLong(value));
		// No active version gives null rather than an exception.
		return version == null ? null : version.getExternalName();
	}

}
