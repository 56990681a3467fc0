/*
 * Pairs a Long unique id with an AggregateDynamicItem as a mutable holder whose equality and hash
 * code are both built from the two fields, either of which may be null.
 */
package com.lorlarix.footprints.business.rule.operation.action;

import com.lorlarix.footprints.core.domain.AggregateDynamicItem;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ActionHolder {
	
	private Long _uniqueId;
	
	private AggregateDynamicItem _item;
	
	public ActionHolder(Long uniqueId, AggregateDynamicItem item) {
		_uniqueId = uniqueId;
		_item = item;
	}
	
	public Long getUniqueId() {
		return _uniqueId;
	}

	/**
	 * setQuickTempalteId replaces the unique id; since hashCode reads both fields, changing either
	 * one after the holder is put in a hash-based collection changes its hash.
	 */
	public void setQuickTempalteId(Long uniqueId) {
		_uniqueId = uniqueId;
	}

	public AggregateDynamicItem getItem() {
		return _item;
	}

	public void setItem(AggregateDynamicItem item) {
		_item = item;
	}
	
	@Override
	public int hashCode() {
		return (new HashCodeBuilder(11, 31)).
				append(_item).
				append(_uniqueId).
				toHashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ActionHolder other = (ActionHolder) obj;
		return new EqualsBuilder().
				append(_uniqueId, other._uniqueId).
				append(_item, other._item).
				isEquals();
	}

}
