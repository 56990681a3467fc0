/*
 * Defines the item type definition version, which names ItemTypeConfigurationSettings as the class
 * that holds its setting keys.
 */
package com.lorlarix.footprints.core.domain.business;

import com.lorlarix.footprints.core.domain.business.settings.ItemTypeConfigurationSettings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The type (one per item subtype) an item definition is made from.
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement
public class ItemTypeDefinitionVersion extends DefinitionVersion
{
	private static final long serialVersionUID = 6313418263032925713L;

	/**
	 * With XmlAccessType.NONE, JAXB binds only annotated members, so this method plays no part in
	 * XML output.
	 */
	@Override
	public Class<ItemTypeConfigurationSettings> getSettingKeyClass()
	{
		return ItemTypeConfigurationSettings.class;
	}
}
