/*
 * Names the workflow that an item's voting belongs to, for templates. getName asks the voting
 * service for the item's voting processes and takes the first one. It then loads the active
 * version of that process's voting metadata definition and returns the external name of the
 * metadata's parent workflow. The result is an empty string when there are no voting processes or
 * no active metadata version. Plain and HTML forms both call getName and return identical,
 * unescaped text.
 */
package com.lorlarix.footprints.business.notification.template;

import com.lorlarix.footprints.business.changemgmt.DynamicItemVotingService;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.rule.VotingMetadataDefinitionVersion;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.rule.VotingProcess;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("WorkflowProcessKeyword")
public class WorkflowProcessKeyword extends BaseKeyword {

	private static final String LABEL = "Workflow Process";
	
	private static final KeywordCategory CATEGORY = KeywordCategory.CHANGE_MANAGEMENT;

	@Autowired
	private DynamicItemVotingService _dynamicItemVotingService;

	@Autowired
	private ContainerDefinitionService _containerDefinitionService;

	@Override
	public KeywordValueResolveType getKeywordValueResolveType() {
		return KeywordValueResolveType.INTERNAL_WITH_DYNAMIC_ITEM;
	}

	public WorkflowProcessKeyword() {
		super(LABEL, CATEGORY);
	}

	@Override
	public String resolveValue(AggregateDynamicItem dynamicItem, ApplicationUser user, Map<String, Object> keywordsWorkingCache) {
		NopUtils.unused(user, keywordsWorkingCache);
		// Unlike the state name keyword, this result does not depend on the user.
		return getName(dynamicItem);
	}
	
	private String getName(AggregateDynamicItem dynamicItem) {
		// A null list and an empty list are both treated as no voting.
		List<VotingProcess> votes = _dynamicItemVotingService.getVotingProcesses(dynamicItem);
		if (votes != null && !votes.isEmpty()) {
			// Only the first process in the list is consulted, so when there are several, the
			// list's order decides which workflow is named.
			VotingMetadataDefinitionVersion votingMetadata = _containerDefinitionService.findDefinitionVersionByDefinitionIdAndStatus(votes.get(0).getVotingMetadataId(),
					VotingMetadataDefinitionVersion.class, DefinitionVersionStatus.ACTIVE);
			if (votingMetadata != null) {
				return votingMetadata.getParentWorkflowDefinitionVersion().getExternalName();
			}
		}
		return "";
	}
		
	@Override
	public String resolveValueAsHtml(AggregateDynamicItem dynamicItem, ApplicationUser user, Map<String, Object> keywordsWorkingCache) {
		NopUtils.unused(user, keywordsWorkingCache);
		// Same unescaped text as the plain form.
		return getName(dynamicItem);
	}
}
