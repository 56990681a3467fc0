/*
 * Serves time-tracking data for dynamic items: totals of duration and cost, single entries, counts
 * and lists of time entries. Most totals and lookups go straight to TimeTrackingDao, while the
 * entry-list and count methods first use ContainerDefinitionService to turn an item definition
 * version id into its definition id. Entry lists then pass through a per-user filter unless the
 * current user holds the container's see-all-users permission, and are sorted when the
 * definition's active version is an item definition version.
 */
package com.lorlarix.footprints.business.container.timetracking;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.core.dataaccess.dao.TimeTrackingDao;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.TimeEntry;
import com.lorlarix.footprints.core.security.SecurityUtils;
import com.lorlarix.footprints.core.security.permission.ContainerPermission;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.translation.Translatable;

import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service(value = "timeTrackingService")
public class DefaultContainerTimeTrackingService implements ContainerTimeTrackingService, Translatable {

	@Autowired
	private TimeTrackingDao _timeTrackingDao;

	@Autowired
	private ContainerDefinitionService _definitionService;

	@Override
    public List<TimeEntry> findEntriesByItemIdAndDefinitionVersionId(Long itemId, Long definitionVersionId) {
		// Passes -1 as both offset and limit; these reach the DAO unchanged through
		// findEntriesByItemId.
		return findEntriesByItemIdAndDefinitionVersionId(itemId, definitionVersionId, -1, -1);
	}
	
	public Long[] findDurationAndCostByItemIdAndDefinitionId(Long itemId, Long definitionId) {
		return _timeTrackingDao.findDurationAndCostByItemIdAndDefinitionId(itemId, definitionId);
	}
	
	public Long[] findDurationAndCostByItemIdAndDefinitionIdWithoutIds(Long itemId, Long definitionId, List<Long> ids) {
		return _timeTrackingDao.findDurationAndCostByItemIdAndDefinitionIdWithoutIds(itemId, definitionId, ids);
	}

	/**
	 * Same as the two-id overload but adds a user id, forwarded to the DAO as its third argument.
	 */
	public Long[] findDurationAndCostByItemIdAndDefinitionId(Long dynamicItemId, Long itemDefinitionId, Long userId) {
		return _timeTrackingDao.findDurationAndCostByItemIdAndDefinitionId(dynamicItemId, itemDefinitionId, userId);
	}

	public Long[] findDurationAndCostByItemIdAndDefinitionIdWithoutIds(Long dynamicItemId, Long itemDefinitionVersionId, List<Long> ids, Long userId) {
		// The DAO takes the user id before the excluded ids, so the last two arguments are swapped
		// relative to this method's own signature.
		return _timeTrackingDao.findDurationAndCostByItemIdAndDefinitionIdWithoutIds(dynamicItemId, itemDefinitionVersionId, userId, ids);
	}

	public List<TimeEntry> findEntriesByItemIdAndDefinitionVersionId(Long dynamicItemId, Long definitionVersionId, int offset, int limit) {
		// find item definition
		ItemDefinitionVersion item = _definitionService.getById(definitionVersionId, ItemDefinitionVersion.class);
		
		// Entries are looked up by the owning definition's id, not by the version id the caller
		// passed in.
		return findEntriesByItemId(dynamicItemId, item.getDefinition().getId(), offset, limit);
	}

	public TimeEntry getById(Long timeEntryId) {
		return _timeTrackingDao.findById(timeEntryId);
	}
	
	/**
	 * Fetches the page from the DAO, then looks up the definition's active version; only when that
	 * version is an ItemDefinitionVersion are entries filtered and sorted, otherwise the DAO list
	 * is returned as is.
	 */
	public List<TimeEntry> findEntriesByItemId(Long dynamicItemId, Long definitionId, int offset, int limit) {
		List<TimeEntry> timeEntries =_timeTrackingDao.findEntriesByItemId(dynamicItemId,  definitionId, offset, limit);
		// get current container and check if should filter by users
		DefinitionVersion version = _definitionService.findActiveVersionByDefinitionId(definitionId);
		ItemDefinitionVersion item = null;
		if (version instanceof ItemDefinitionVersion) {
			item = (ItemDefinitionVersion)version;
		}
		if (item != null) {
			ContainerDefinitionVersion container = item.getContainerDefinitionVersion();
			// Filtering needs a container; with no container the entries stay unfiltered but are
			// still sorted below.
			if (container != null && !showAllUserEntries(container.getDefinition().getId())) {
				timeEntries = filterTimeEntriesByUser(timeEntries);
			}
			// Sorts in place by TimeEntry's natural ordering, on either the DAO list or the
			// filtered copy.
			Collections.sort(timeEntries);
		}
		return timeEntries;
	}
	
	public int countEntriesByItemId(Long itemId, Long definitionVersionId) {
		ItemDefinitionVersion item = _definitionService.getById(definitionVersionId, ItemDefinitionVersion.class);
		// A null count from the DAO is reported as 0; a non-null count is narrowed with intValue,
		// so values beyond the int range do not survive.
		Long count = _timeTrackingDao.countEntriesByItemId(itemId, item.getDefinition().getId());
		if (count != null) {
			return count.intValue();
		}
		return 0;
	}
	
	
	private boolean showAllUserEntries(long containerDefnId) {
		return SecurityUtils.hasContainerPermission(containerDefnId, ContainerPermission.TIME_TRACKING_SEE_ALL_USERS_INFO);
	}
	
	/**
	 * Returns a new list and leaves the input untouched; a null input gives an empty list. For
	 * entries by users 5, 7 and 5 with session id 5, the result holds the two entries of user 5.
	 */
	private List<TimeEntry> filterTimeEntriesByUser(List<TimeEntry> allEntries) {
		if (allEntries == null) return Collections.emptyList();
		// Read once and held final so the anonymous predicate can capture it; it may be a
		// component id rather than a user id.
		final Long userId = SystemSessionContext.getUserIdOrComponentId();
		List<TimeEntry> resultList = Lists.newArrayList(allEntries);
		CollectionUtils.filter(resultList, new Predicate() {
			public boolean evaluate(Object timeEntryObj) {
				TimeEntry timeEntry = (TimeEntry)timeEntryObj;
				return timeEntry.getApplicationUser().getId().equals(userId);
			}
		});
		return resultList;
	}
}
