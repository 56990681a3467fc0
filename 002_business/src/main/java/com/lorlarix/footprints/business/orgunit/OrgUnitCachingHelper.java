/*
 * Keeps one cache, keyed by user id, of the org-unit contact item associations of the workspaces
 * that user belongs to. initCache creates the cache and registers a loader that builds the value
 * from the user's workspace profiles. getOrgUnitAssociations then reads through the caching
 * service using the cache name and the user id.
 */
package com.lorlarix.footprints.business.orgunit;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import com.lorlarix.footprints.business.container.definition.OrgUnitContactItemAssociation;
import com.lorlarix.footprints.core.caching.CacheConfigurationInfo;
import com.lorlarix.footprints.core.caching.CacheEvictionPolicy;
import com.lorlarix.footprints.core.caching.CacheTransactionMode;
import com.lorlarix.footprints.core.caching.CacheValueLoader;
import com.lorlarix.footprints.core.caching.CachingService;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Caches per user the org-unit associations of the workspaces the user belongs to.
 */
@Component
public class OrgUnitCachingHelper {

	private static final String ORG_UNIT_ASSOCIATIONS_CACHE = "OrgUnitAssociationsCache";
	/**
	 * Passed to the cache configuration together with the size limit and the LRU eviction policy.
	 */
	private static final int TIME_TO_LIVE_IN_MINUTES = 5;
	private static final int CACHE_SIZE = 1000;

	@Autowired
	private CachingService<Long, ArrayList<OrgUnitContactItemAssociation>> _cachingService;

	@Autowired
	private OrgUnitService _orgUnitService;

	@Autowired
	private UserManagementService _userManagementService;

	@PostConstruct
	private void initCache() {
		// The @PostConstruct hook runs after the three fields are injected, so the loader it
		// registers can use both services.
		_cachingService.createCache(new CacheConfigurationInfo(ORG_UNIT_ASSOCIATIONS_CACHE, CacheEvictionPolicy.LRU, CACHE_SIZE,
				TIME_TO_LIVE_IN_MINUTES, 0, CacheTransactionMode.NON_TRANSACTIONAL),
				new CacheValueLoader<Long, ArrayList<OrgUnitContactItemAssociation>>() {
					@Override
					public ArrayList<OrgUnitContactItemAssociation> loadValueByKey(Long userId) {
						// The result is copied into a new ArrayList because the cache's value type
						// is ArrayList, not List.
						return new ArrayList<OrgUnitContactItemAssociation>(_orgUnitService
								.findOrgUnitContactItemAssociations(_userManagementService.findUserWorkspaceProfiles(userId)));
					}
				});
	}

	public List<OrgUnitContactItemAssociation> getOrgUnitAssociations(Long userId) {
		// The key is the same user id that the loader receives.
		return _cachingService.getObject(ORG_UNIT_ASSOCIATIONS_CACHE, userId);
	}

}
