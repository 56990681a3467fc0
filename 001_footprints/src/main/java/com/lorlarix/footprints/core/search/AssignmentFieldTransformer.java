/*
 * Converts assignment field values from id pairs into name pairs. The input is a list of maps with
 * "userId" and "teamId" keys. User names come from AplicationUserFieldTransformer's UserNameCache.
 * Team names come from this class's own "TeamCacheName" cache, which loadValue fills through
 * TeamDao. The team cache is created after injection, and only when a caching service is present.
 */
package com.lorlarix.footprints.core.search;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lorlarix.footprints.core.caching.CacheConfigurationInfo;
import com.lorlarix.footprints.core.caching.CacheEvictionPolicy;
import com.lorlarix.footprints.core.caching.CacheTransactionMode;
import com.lorlarix.footprints.core.caching.CacheValueLoader;
import com.lorlarix.footprints.core.dataaccess.dao.AssignmentDao;
import com.lorlarix.footprints.core.dataaccess.dao.TeamDao;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AssignmentFieldTransformer extends ComplexFieldTransformer {
    public static final String TEAM_CACHE_NAME = "TeamCacheName";
    private static final int TIME_TO_LIVE_IN_MINUTES = 1440;
    private static final int TIME_TO_IDLE_IN_MINUTES = 0;
    private static final int CACHE_SIZE = 100;
    /**
     * Returned by the loader for a null, non-positive or otherwise unresolvable team id.
     */
    private static final String UNKNOWN_TEAM = "Unknown team";
    /**
     * Returned directly, without a cache lookup, when an assignee has no team id.
     */
    private static final String INDIVIDUAL_USER = "Individual user";

    @Autowired
    private TeamDao _teamDao;

    @PostConstruct
    private void initCache() {
        // Without a caching service, no team cache is created.
        if (getCachingService() != null) {
            CacheValueLoader<Serializable, Serializable> valueLoader = new CacheValueLoader<Serializable, Serializable>() {
                @Override
                public Serializable loadValueByKey(final Serializable teamId) {
                    return AssignmentFieldTransformer.this.loadValue(teamId);
                }
            };
            getCachingService().createCache(new CacheConfigurationInfo(TEAM_CACHE_NAME,
                    CacheEvictionPolicy.LRU, CACHE_SIZE, TIME_TO_LIVE_IN_MINUTES, TIME_TO_IDLE_IN_MINUTES,
                    CacheTransactionMode.TRANSACTIONAL), valueLoader);

        }
    }

    @Override
    protected boolean isComplexField(final FieldDefinitionVersion fieldDefinitionVersion) {
        FieldType fieldType = fieldDefinitionVersion.getFieldType();
        return fieldType != null && fieldType.equals(FieldType.ASSIGNMENTFIELD);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Serializable transformToNewValue(final Serializable oldValue) {

        // A null assignment stays null.
        if (oldValue == null) {
            return null;
        }
        // The value must be a list of maps holding Long ids under "userId" and "teamId".
        List<Map<String, Long>> oldAssignment = (List<Map<String, Long>>) oldValue;
        List<Map<String, String>> processedAssignment = Lists.newArrayList();

        for (Map<String, Long> assignee : oldAssignment) {
            Long userId = assignee.get("userId");
            Long teamId = assignee.get("teamId");

            Map<String, String> parsedAssignee = Maps.newHashMap();
            // A null userId becomes a null name. A null teamId becomes INDIVIDUAL_USER, so every
            // processed entry has both keys.
            parsedAssignee.put("userId", getUsername(userId));
            parsedAssignee.put("teamId", getTeamname(teamId));
            processedAssignment.add(parsedAssignee);
        }
        // Guava's Lists.newArrayList returns an ArrayList, so this cast holds and the result is
        // Serializable.
        return (ArrayList<Map<String, String>>) processedAssignment;
    }

    @SuppressWarnings("unchecked")
    private String getUsername(final Long userId) {
        if (userId != null) {
            return (String) getCachingService().getObject(AplicationUserFieldTransformer.USERNAME_CACHE_NAME, userId);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private String getTeamname(final Long teamId) {
        if (teamId != null) {
            return (String) getCachingService().getObject(TEAM_CACHE_NAME, teamId);
        }
        return INDIVIDUAL_USER;
    }

    /**
     * Team cache loader. GENERAL_TEAM_ID maps to "Individual Users" and a positive id maps to the
     * team's name from TeamDao. Null or any other non-positive id falls through to UNKNOWN_TEAM,
     * so 0 gives "Unknown team" unless it equals GENERAL_TEAM_ID.
     */
    Serializable loadValue(final Serializable teamId) {
        if (teamId != null) {
            if (((Long) teamId).longValue() == AssignmentDao.GENERAL_TEAM_ID) {
                return "Individual Users";
            } else {
                if (((Long) teamId) > 0) {
                    return _teamDao.getLightTeamById((Long) teamId).getName();
                }
            }
        }

        return UNKNOWN_TEAM;
    }

}
