package com.lorlarix.footprints.business.container.search;

import java.io.Serializable;

import javax.annotation.PostConstruct;

import com.lorlarix.footprints.business.calendar.schedule.WorkScheduleManager;
import com.lorlarix.footprints.core.caching.CacheConfigurationInfo;
import com.lorlarix.footprints.core.caching.CacheEvictionPolicy;
import com.lorlarix.footprints.core.caching.CacheTransactionMode;
import com.lorlarix.footprints.core.caching.CacheValueLoader;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.search.ComplexFieldTransformer;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Shows a work schedule field's value (the schedule's uid) as the schedule's name.
 */
@Component
public class WorkScheduleFieldTransformer extends ComplexFieldTransformer<Serializable, Serializable> {

	private static final String CACHE_NAME = "WorkScheduleNameCache";
	private static final int TIME_TO_LIVE_IN_MINUTES = 60;
	private static final int CACHE_SIZE = 1000;

	@Autowired
	private WorkScheduleManager _workScheduleManager;

	@PostConstruct
	private void initCache() {
		getCachingService().createCache(new CacheConfigurationInfo(CACHE_NAME, CacheEvictionPolicy.LRU, CACHE_SIZE, TIME_TO_LIVE_IN_MINUTES, 0,
				CacheTransactionMode.NON_TRANSACTIONAL), new CacheValueLoader<Serializable, Serializable>() {
					@Override
					public Serializable loadValueByKey(Serializable key) {
						return _workScheduleManager.getWorkScheduleNameByUid(key.toString());
					}
				});
	}

	@Override
	protected boolean isComplexField(FieldDefinitionVersion fieldDefinitionVersion) {
		return FieldType.SCHEDULEFIELD.equals(fieldDefinitionVersion.getFieldType());
	}

	@Override
	protected Serializable transformToNewValue(Serializable oldValue) {
		Serializable name = oldValue == null ? null : getCachingService().getObject(CACHE_NAME, oldValue.toString());
		return name == null ? oldValue : name;
	}

}
