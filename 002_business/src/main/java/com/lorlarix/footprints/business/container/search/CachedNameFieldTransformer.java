package com.lorlarix.footprints.business.container.search;

import java.io.Serializable;

import javax.annotation.PostConstruct;

import com.lorlarix.footprints.core.caching.CacheConfigurationInfo;
import com.lorlarix.footprints.core.caching.CacheEvictionPolicy;
import com.lorlarix.footprints.core.caching.CacheTransactionMode;
import com.lorlarix.footprints.core.caching.CacheValueLoader;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.search.ComplexFieldTransformer;

/**
 * Shows the value of a field of one type (an id or uid) as a name, read through an LRU cache of
 * 1000 names kept for up to 60 minutes; a value without a name stays as it is.
 */
public abstract class CachedNameFieldTransformer extends ComplexFieldTransformer<Serializable, Serializable> {

	private static final int TIME_TO_LIVE_IN_MINUTES = 60;
	private static final int CACHE_SIZE = 1000;

	private final String _cacheName;

	private final FieldType _fieldType;

	protected CachedNameFieldTransformer(String cacheName, FieldType fieldType) {
		_cacheName = cacheName;
		_fieldType = fieldType;
	}

	/**
	 * The name for the value's text; null when there is none.
	 */
	protected abstract Serializable loadName(String value);

	@PostConstruct
	private void initCache() {
		getCachingService().createCache(new CacheConfigurationInfo(_cacheName, CacheEvictionPolicy.LRU, CACHE_SIZE, TIME_TO_LIVE_IN_MINUTES, 0,
				CacheTransactionMode.NON_TRANSACTIONAL), new CacheValueLoader<Serializable, Serializable>() {
					@Override
					public Serializable loadValueByKey(Serializable key) {
						return loadName(key.toString());
					}
				});
	}

	@Override
	protected boolean isComplexField(FieldDefinitionVersion fieldDefinitionVersion) {
		return _fieldType.equals(fieldDefinitionVersion.getFieldType());
	}

	@Override
	protected Serializable transformToNewValue(Serializable oldValue) {
		Serializable name = oldValue == null ? null : getCachingService().getObject(_cacheName, oldValue.toString());
		return name == null ? oldValue : name;
	}

}
