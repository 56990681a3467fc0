/*
 * Lock on a single dynamic item. The item definition id is stored in the inherited target parent
 * id and the item id in the target child id, and getLockType always returns DYNAMIC_ITEM.
 */
package com.lorlarix.footprints.core.domain;

import org.apache.commons.lang3.StringUtils;

public class DynamicItemLock extends DomainObjectLock {

	private static final long serialVersionUID = -563920565022547190L;

	private static final LockType LOCK_TYPE = LockType.DYNAMIC_ITEM;
	/**
	 * Derived once from the enum name: DYNAMIC_ITEM becomes DYNAMIC ITEM, then dynamic item.
	 */
	private static final String LOCK_OBJECT_NAME = StringUtils.replace(LOCK_TYPE.name(),"_"," ").toLowerCase();

	@Override
	public LockType getLockType() {
		return LOCK_TYPE;
	}

	public Long getItemDefinitionId() {
		return this.getTargetParentId();
	}

	public void setItemDefinitionId(Long itemDefnId) {
		this.setTargetParentId(itemDefnId);
	}

	public Long getItemId() {
		return this.getTargetChildId();
	}

	public void setItemId(Long itemId) {
		this.setTargetChildId(itemId);
	}

	@Override
	public String getTargetDisplayName() {
		// Blank covers null, empty and whitespace-only names; each of these falls back to the
		// generic name.
		if(StringUtils.isBlank(super.getTargetDisplayName())) {
			return LOCK_OBJECT_NAME;
		} else {
			return super.getTargetDisplayName();
		}
	}

	public DynamicItemLock(Long itemDefnId, Long itemId,
			String itemDefinitionExternalName, String dynamicItemNumber) {
		super(itemDefnId, itemId, "");
		// Concatenation renders a null part as the text null, so definition name Change with a
		// null number gives the name Change null.
		super.setTargetDisplayName(itemDefinitionExternalName + " "  + dynamicItemNumber);
	}

	public DynamicItemLock() {
		super();
	}

}
