/*
 * Resolves a per-item keyword to a vote count read through DynamicItemVotingService for the item's
 * first voting process. The plain and HTML variants return the same unescaped text.
 */
package com.lorlarix.footprints.business.notification.template;

import com.lorlarix.footprints.business.changemgmt.DynamicItemVotingService;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.rule.VotingProcess;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Keyword resolving to the number of approval votes of the item's first
 * voting process.
 */

@Component("ApprovingVotesKeyword")
public class ApprovingVotesKeyword extends BaseKeyword {
	private static final String LABEL = "WF Approving Votes";
	private static final KeywordCategory CATEGORY = KeywordCategory.CHANGE_MANAGEMENT;

	@Autowired
	private DynamicItemVotingService _dynamicItemVotingService;

	@Override
	public KeywordValueResolveType getKeywordValueResolveType() {
		return KeywordValueResolveType.INTERNAL_WITH_DYNAMIC_ITEM;
	}

	/**
	 * Returns "" when the service gives a null or empty process list. Otherwise it asks for the
	 * count keyed by item id, the first process's metadata id and "NUMBER_OF_APPROVAL_VOTES", and
	 * ignores any later processes. The double is truncated by the int cast, so 3.0 gives "3" and
	 * 2.9 gives "2".
	 */
	private String getCount(AggregateDynamicItem dynamicItem) {
		List<VotingProcess> votes = _dynamicItemVotingService.getVotingProcesses(dynamicItem);
		if (votes != null && !votes.isEmpty()) {
			double count =  _dynamicItemVotingService.getVotesCount(dynamicItem.getId(),
					votes.get(0).getVotingMetadataId(),
					"NUMBER_OF_APPROVAL_VOTES");
			return String.valueOf((int)count);
		}else{
			return "";
		}
	}

	public ApprovingVotesKeyword() {
		super(LABEL, CATEGORY);
	}

	@Override
	public String resolveValue(AggregateDynamicItem dynamicItem, ApplicationUser user,
			Map<String, Object> keywordsWorkingCache) {
		NopUtils.unused(user, keywordsWorkingCache);

		return getCount(dynamicItem);
	}

	@Override
	public String resolveValueAsHtml(AggregateDynamicItem dynamicItem, ApplicationUser user,
			Map<String, Object> keywordsWorkingCache) {
		NopUtils.unused(user, keywordsWorkingCache);

		// No escaping is needed because the result is either digits, possibly with a minus sign,
		// or "".
		return getCount(dynamicItem);
	}
}
