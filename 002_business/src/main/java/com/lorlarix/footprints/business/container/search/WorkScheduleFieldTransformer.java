/*
 * Overrides the loadName hook of CachedNameFieldTransformer for FieldType.SCHEDULEFIELD values,
 * under the cache name WorkScheduleNameCache.
 */
package com.lorlarix.footprints.business.container.search;

import java.io.Serializable;

import com.lorlarix.footprints.business.calendar.schedule.WorkScheduleManager;
import com.lorlarix.footprints.core.domain.business.FieldType;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Shows a work schedule field's value (the schedule's uid) as the schedule's name.
 */
@Component
public class WorkScheduleFieldTransformer extends CachedNameFieldTransformer {

	@Autowired
	private WorkScheduleManager _workScheduleManager;

	public WorkScheduleFieldTransformer() {
		super("WorkScheduleNameCache", FieldType.SCHEDULEFIELD);
	}

	@Override
	protected Serializable loadName(String value) {
		// The uid goes to WorkScheduleManager unparsed, unlike the quick template lookup, which
		// parses a long first.
		return _workScheduleManager.getWorkScheduleNameByUid(value);
	}

}
