/*
 * Holds four references fixed at construction, pairing an item with a contact item and naming the
 * field on each side. It has no equals or hashCode, so two instances built from the same parts are
 * not equal.
 */
package com.lorlarix.footprints.business.container.definition;

import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;

/**
 * An item linked to a contact item through an org-unit field: the item field and the contact field
 * that hold the same org unit.
 */
public class OrgUnitContactItemAssociation {

	private final ItemDefinitionVersion _itemDefinitionVersion;

	private final ItemDefinitionVersion _contactItemDefinitionVersion;

	private final FieldDefinitionVersion _itemFieldDefinitionVersion;

	private final FieldDefinitionVersion _contactFieldDefinitionVersion;

	/**
	 * The arguments form two same-typed pairs. Swapping the item with the contact item, or the
	 * item field with the contact field, still compiles, so keep the order: item, contact item,
	 * item field, contact field. No argument is checked for null.
	 */
	public OrgUnitContactItemAssociation(ItemDefinitionVersion itemDefinitionVersion, ItemDefinitionVersion contactItemDefinitionVersion,
			FieldDefinitionVersion itemFieldDefinitionVersion, FieldDefinitionVersion contactFieldDefinitionVersion) {
		_itemDefinitionVersion = itemDefinitionVersion;
		_contactItemDefinitionVersion = contactItemDefinitionVersion;
		_itemFieldDefinitionVersion = itemFieldDefinitionVersion;
		_contactFieldDefinitionVersion = contactFieldDefinitionVersion;
	}

	public ItemDefinitionVersion getItemDefinitionVersion() {
		return _itemDefinitionVersion;
	}

	public ItemDefinitionVersion getContactItemDefinitionVersion() {
		return _contactItemDefinitionVersion;
	}

	public FieldDefinitionVersion getItemFieldDefinitionVersion() {
		return _itemFieldDefinitionVersion;
	}

	public FieldDefinitionVersion getContactFieldDefinitionVersion() {
		return _contactFieldDefinitionVersion;
	}

}
