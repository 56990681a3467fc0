/*
 * Replaces user ids in created-by and updated-by fields with user names. Names come from the
 * shared "UserNameCache", which is created after injection with loadValue as its loader. The cache
 * is LRU with 100 entries. AssignmentFieldTransformer reads this same cache by name, so it must be
 * created before assignments are transformed.
 */
package com.lorlarix.footprints.core.search;

import com.lorlarix.footprints.core.caching.CacheConfigurationInfo;
import com.lorlarix.footprints.core.caching.CacheEvictionPolicy;
import com.lorlarix.footprints.core.caching.CacheTransactionMode;
import com.lorlarix.footprints.core.caching.CacheValueLoader;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.usermanagement.UserUtils;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.io.Serializable;

import javax.annotation.PostConstruct;

import org.springframework.stereotype.Component;

@Component
public class AplicationUserFieldTransformer extends ComplexFieldTransformer {

    public static final String USERNAME_CACHE_NAME = "UserNameCache";
    private static final Log LOG = LogFactory.getLog();
    /**
     * 1440 minutes is 24 hours.
     */
    private static final int TIME_TO_LIVE_IN_MINUTES = 1440;
    private static final int TIME_TO_IDLE_IN_MINUTES = 0;
    private static final int CACHE_SIZE = 100;

    /**
     * Runs after injection, so the inherited caching service must already be set.
     */
    @PostConstruct
    private void initCache() {
        CacheValueLoader<Serializable, Serializable> valueLoader = new CacheValueLoader<Serializable, Serializable>() {
            @Override
            public Serializable loadValueByKey(final Serializable key) {
                return AplicationUserFieldTransformer.this.loadValue(key);
            }
        };
        getCachingService().createCache(new CacheConfigurationInfo(USERNAME_CACHE_NAME,
                CacheEvictionPolicy.LRU, CACHE_SIZE, TIME_TO_LIVE_IN_MINUTES, TIME_TO_IDLE_IN_MINUTES,
                CacheTransactionMode.TRANSACTIONAL), valueLoader);
    }

    @Override
    protected boolean isComplexField(final FieldDefinitionVersion fieldDefinitionVersion) {
        FieldRole role = fieldDefinitionVersion.getFieldRole();
        // Only the two audit-user roles are transformed; a null role leaves the value untouched.
        return role != null && (role.equals(FieldRole.ATTRIBUTE_CREATED_BY) //
                || role.equals(FieldRole.ATTRIBUTE_UPDATED_BY));
    }

    @Override
    public Serializable transformToNewValue(final Serializable oldValue) {
        Long userId = null;
        try {
            // A non-numeric string such as "abc" throws NumberFormatException, and the original
            // value is returned unchanged.
            userId = parseUserId(oldValue);
        } catch (NumberFormatException e) {
            return oldValue;
        }
        // The name comes from UserNameCache, whose registered loader is loadValue.
        return getCachingService().getObject(USERNAME_CACHE_NAME, userId);
    }

    /**
     * A Long is used as is, any other non-null value is cast to String and parsed ("42" gives 42),
     * and null gives -1, which is still looked up.
     */
    private long parseUserId(final Object rawUserId) {
        long userId = -1;
        if (rawUserId instanceof Long) {
            userId = (Long) rawUserId;
        } else {
            if (rawUserId != null) {
                userId = Long.parseLong((String) rawUserId);
            }
        }
        return userId;
    }

    /**
     * The cache key must be a Long; the user is fetched by id through UserUtils.
     */
    Serializable loadValue(final Serializable key) {
        Long userId = (Long) key;
        if (LOG.isDebugEnabled()) {
            LOG.debug("loadValue: Loading user by userId = {0}", userId);
        }
        return UserUtils.getAnyUserNameByIdUnsecured(userId);
    }

}
