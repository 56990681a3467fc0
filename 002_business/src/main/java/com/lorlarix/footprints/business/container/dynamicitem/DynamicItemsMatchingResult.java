package com.lorlarix.footprints.business.container.dynamicitem;

import java.util.Map;

import com.lorlarix.footprints.core.domain.AggregateDynamicItem;

/**
 * An item built from another item of a different definition, with the source values that had no
 * matching target field (keyed by field external name).
 */
public class DynamicItemsMatchingResult {

	private AggregateDynamicItem _targetDynamicItem;

	private final Map<String, Object> _unmatchedFieldsAndValues;

	public DynamicItemsMatchingResult(AggregateDynamicItem targetDynamicItem, Map<String, Object> unmatchedFieldsAndValues) {
		_targetDynamicItem = targetDynamicItem;
		_unmatchedFieldsAndValues = unmatchedFieldsAndValues;
	}

	public AggregateDynamicItem getTargetDynamicItem() {
		return _targetDynamicItem;
	}

	public void setTargetDynamicItem(AggregateDynamicItem targetDynamicItem) {
		_targetDynamicItem = targetDynamicItem;
	}

	public Map<String, Object> getUnmatchedFieldsAndValues() {
		return _unmatchedFieldsAndValues;
	}

}
