/*
 * Tags every new template package as an item template by setting its type to ITEM in the
 * no-argument constructor.
 */
package com.lorlarix.footprints.core.domain.business;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A template package of the item type.
 */
@XmlRootElement(name = "ItemTemplate")
public final class ItemTemplate extends TemplatePackage {

	private static final long serialVersionUID = -3391586317342675520L;

	public ItemTemplate() {
		// Runs on every construction, including when JAXB creates the object, so the type is ITEM
		// before any other setter runs.
		this.setType(TemplatePackageType.ITEM);
	}
}
