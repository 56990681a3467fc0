/*
 * Identifies an item by its definition id and item id together; equality and hashing both use the
 * pair, so equal pairs find the same map entry, and either id may be null.
 */
package com.lorlarix.footprints.core.search;

import java.io.Serializable;
import java.util.Objects;

/**
 * Map key of an item: its item definition id and its id.
 */
public final class Key implements Serializable {

	private static final long serialVersionUID = 4113815939585744473L;

	private final Long _definitionId;
	private final Long _itemId;

	public Key(Long definitionId, Long itemId) {
		_definitionId = definitionId;
		_itemId = itemId;
	}

	@Override
	public boolean equals(Object obj) {
		// A null argument fails the instanceof test too, so it returns false.
		if (!(obj instanceof Key)) {
			return false;
		}
		Key other = (Key) obj;
		return Objects.equals(_definitionId, other._definitionId) && Objects.equals(_itemId, other._itemId);
	}

	@Override
	public int hashCode() {
		return Objects.hash(_definitionId, _itemId);
	}
}
