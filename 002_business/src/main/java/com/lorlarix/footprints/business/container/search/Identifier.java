/*
 * Holds an optional prefix and an item id and joins them into one identifier. getFullIdentifier
 * returns prefix, dash and item id, so "REQ" and "42" give "REQ-42". When the prefix is null it
 * returns the item id alone.
 */
package com.lorlarix.footprints.business.container.search;

import java.io.Serializable;

public class Identifier implements Serializable {
	private static final long serialVersionUID = -4238052367431696671L;
	public static final String DASH = "-";

	private String _prefix;
	private String _itemId;

	
	public String getPrefix() {
		return _prefix;
	}

	public String getItemId() {
		return _itemId;
	}

	public void setPrefix(String prefix) {
		this._prefix = prefix;
	}

	public void setItemId(String itemId) {
		this._itemId = itemId;
	}

	public Identifier(String prefix, String itemId) {
		this._prefix = prefix;
		this._itemId = itemId;
	}

	@Override
	public String toString() {
		// Used only for display; it shows both parts even when the prefix is null.
		return "[_prefix=" + _prefix + ", _itemId=" + _itemId + "]";
	}

	public String getFullIdentifier() {
		if (_prefix == null) {
			return _itemId;
		}
		return _prefix + DASH + _itemId;
	}
}
