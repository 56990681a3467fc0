/*
 * Resolves the "WF Voters List" keyword by listing each vote of the current voting process on a
 * dynamic item. Each vote becomes one line of approver user name, voting state and optional
 * comments. Both resolve methods pass the recipient user's id to the email helper to find the
 * voting process. User names come from each approver's system profile.
 */
package com.lorlarix.footprints.business.notification.template;

import com.lorlarix.footprints.business.notification.NotificationEmailHelper;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.usermanagement.SystemProfile;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.rule.Vote;
import com.lorlarix.footprints.core.rule.VotingProcess;
import com.lorlarix.footprints.core.rule.VotingState;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringEscapeUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("ListOfVotersKeyword")
public class ListOfVotersKeyword extends BaseKeyword {

    private static final String LABEL = "WF Voters List";
    private static final KeywordCategory CATEGORY = KeywordCategory.CHANGE_MANAGEMENT;
    private static final String COMMA = ",";
    /**
     * Display text used in place of the VOTING_IN_PROGRESS state name.
     */
    private static final String VOTING_IN_PROGRESS_VALUE = "Pending Approval";

    @Autowired
    private UserManagementService _userManagementService;
    @Autowired
    private NotificationEmailHelper _notificationEmailHelper;

    @Override
    public KeywordValueResolveType getKeywordValueResolveType() {
        return KeywordValueResolveType.INTERNAL_WITH_DYNAMIC_ITEM;
    }

    /**
     * notificationRecipientUser must be non-null, since its id is read to look up the voting
     * process.
     */
    @Override
    public String resolveValue(final AggregateDynamicItem aggregateDynamicItem, ApplicationUser notificationRecipientUser, Map<String, Object> keywordsWorkingCache) {
        NopUtils.unused(keywordsWorkingCache);
        return getListOfVotes(false, aggregateDynamicItem, notificationRecipientUser.getId());
    }

    @Override
    public String resolveValueAsHtml(final AggregateDynamicItem aggregateDynamicItem, ApplicationUser notificationRecipientUser, Map<String, Object> keywordsWorkingCache) {
        NopUtils.unused(keywordsWorkingCache);
        return getListOfVotes(true, aggregateDynamicItem, notificationRecipientUser.getId());
    }

    public ListOfVotersKeyword() {
        super(LABEL, CATEGORY);
    }

    /**
     * Returns an empty string when the helper finds no current voting process or the process has
     * no votes. Each vote yields "name, state", plus ", comments" when comments are non-null, then
     * "<br>" for HTML or "\n" for text. For example, an in-progress vote by user1 without comments
     * gives "user1, Pending Approval" followed by the break.
     */
    private String getListOfVotes(boolean isHtml, final AggregateDynamicItem aggregateDynamicItem, Long userId) {
        StringBuilder body = new StringBuilder();
        VotingProcess currentVotingProcess = _notificationEmailHelper.getCurrentVotingProcess(aggregateDynamicItem, userId);
        if (currentVotingProcess != null) {
            Set<Vote> votes = currentVotingProcess.getVotes();
            for (Vote vote : votes) {
                // Only the user name and the comments are escaped for HTML; the state name is used
                // as is.
                body.append(formatText(getUserNameById(vote.getApproverId()), isHtml)).append(COMMA).append(" ").append(getVotingStateName(vote));
                if (vote.getComments() != null) {
                    body.append(COMMA).append(" ").append(formatText(vote.getComments(), isHtml));
                }
                if (isHtml) {
                    body.append("<br>");
                } else {
                    body.append("\n");
                }
            }
        }
        return body.toString();
    }

    private static String formatText(String text, boolean isHtml) {
        return isHtml ? StringEscapeUtils.escapeHtml4(text) : text;
    }

    /**
     * Looks up the user by id, then that user's system profile, and returns the profile's
     * username.
     */
    public String getUserNameById(Long userId) {
        String userName = "";
        ApplicationUser user = _userManagementService.getUserById(userId);
        SystemProfile userSystemProfile = _userManagementService.findUserSystemProfile(user);
        userName = userSystemProfile.getUsername();
        return userName;
    }

    /**
     * Any state other than VOTING_IN_PROGRESS appears as its enum constant name.
     */
    private String getVotingStateName(Vote vote) {
        String votingStateName = vote.getVotingState().name();
        if (votingStateName.equals(VotingState.VOTING_IN_PROGRESS.name())) {
            votingStateName = VOTING_IN_PROGRESS_VALUE;
        }
        return votingStateName;
    }

}
