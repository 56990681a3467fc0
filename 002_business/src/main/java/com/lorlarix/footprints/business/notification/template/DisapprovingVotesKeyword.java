/*
 * Resolves to the number of rejection votes recorded for the item as a whole-number string. The
 * count comes from the first voting process the voting service returns; the result is empty when
 * the item has no voting process. The text and HTML forms are identical.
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
 * DisapprovingVotesKeyword.
 */
@Component("DisapprovingVotesKeyword")
public class DisapprovingVotesKeyword extends BaseKeyword {

    private static final String LABEL = "WF Disapproving Votes";

    /**
     * Listed under change management rather than under all item types.
     */
    private static final KeywordCategory CATEGORY = KeywordCategory.CHANGE_MANAGEMENT;

    @Autowired
    private DynamicItemVotingService _dynamicItemVotingService;

    /**
     * The CONSTRUCTOR.
     */
    public DisapprovingVotesKeyword() {
        super(LABEL, CATEGORY);
    }

    /**
     * getKeywordValueResolveType.
     */
    @Override
    public KeywordValueResolveType getKeywordValueResolveType() {
        return KeywordValueResolveType.INTERNAL_WITH_DYNAMIC_ITEM;
    }

    /**
     * @param dynamicItem
     * @param user
     * @return String
     */
    @Override
    public String resolveValue(AggregateDynamicItem dynamicItem, ApplicationUser user,
            Map<String, Object> keywordsWorkingCache) {
        NopUtils.unused(new Object[] { user, keywordsWorkingCache });

        return getCount(dynamicItem);
    }

    /**
     * @param dynamicItem
     * @param user
     * @return String
     */
    @Override
    public String resolveValueAsHtml(AggregateDynamicItem dynamicItem, ApplicationUser user,
            Map<String, Object> keywordsWorkingCache) {
        NopUtils.unused(new Object[] { user, keywordsWorkingCache });

        return getCount(dynamicItem);
    }

    private String getCount(AggregateDynamicItem dynamicItem) {
        List<VotingProcess> votes = _dynamicItemVotingService
                .getVotingProcesses(dynamicItem);

        // A null list and an empty list are both treated as no voting.
        if (votes == null || votes.isEmpty()) {
            return "";
        }

        // Only the first process's voting metadata id is used; the counter is selected by the name
        // "NUMBER_OF_REJECTION_VOTES".
        double count = _dynamicItemVotingService.getVotesCount(dynamicItem.getId(),
                votes.get(0).getVotingMetadataId(), "NUMBER_OF_REJECTION_VOTES");

        // The cast drops any fraction, so 3.0 becomes "3" and 2.9 would become "2".
        return String.valueOf((int) count);
    }
}
