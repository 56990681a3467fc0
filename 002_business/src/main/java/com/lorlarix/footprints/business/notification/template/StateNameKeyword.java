/*
 * Resolves the value of an item's current workflow state for notification templates. findName
 * first asks the email helper for the voting process that applies to this item and user. If one
 * exists, the workflow comes from that process's active voting metadata; otherwise it is the first
 * workflow attached to any field of the item's active definition. The state is then read from the
 * item's dynamic field named by that workflow's parent field definition. Plain and HTML resolution
 * return the same unescaped text.
 */
package com.lorlarix.footprints.business.notification.template;

import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.notification.NotificationEmailHelper;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.WorkflowDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.VotingMetadataDefinitionVersion;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.rule.VotingProcess;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("StateNameKeyword")
public class StateNameKeyword extends BaseKeyword {
	
	/**
	 * Label for this keyword; the constructor passes it and the category to the base class.
	 */
	private static final String LABEL = "WF State Name";
	
	private static final KeywordCategory CATEGORY = KeywordCategory.CHANGE_MANAGEMENT;

	@Autowired
	private ContainerDefinitionService _containerDefinitionService;

	@Autowired
	private NotificationEmailHelper _notificationEmailHelper;
	
	@Override
	public KeywordValueResolveType getKeywordValueResolveType() {
		return KeywordValueResolveType.INTERNAL_WITH_DYNAMIC_ITEM;
	}

	@Override
	public String resolveValue(AggregateDynamicItem dynamicItem, ApplicationUser user, Map<String, Object> keywordsWorkingCache) {
		NopUtils.unused(keywordsWorkingCache);
		// A user is required here because the voting process lookup is made per user.
		return findName(dynamicItem, user.getId());
	}
		
	@Override
	public String resolveValueAsHtml(AggregateDynamicItem dynamicItem, ApplicationUser user, Map<String, Object> keywordsWorkingCache) {
		NopUtils.unused(keywordsWorkingCache);
		return findName(dynamicItem, user.getId());
	}

	public StateNameKeyword() {
		super(LABEL, CATEGORY);
	}
	
	private String findName(AggregateDynamicItem dynamicItem, Long userId) {
		// A voting process, when present, takes precedence over the definition-wide field scan
		// below.
		VotingProcess currentVotingProcess = _notificationEmailHelper.getCurrentVotingProcess(dynamicItem, userId);
		WorkflowDefinitionVersion workflowDefinitionVersion = null;
		if (currentVotingProcess != null) {
			workflowDefinitionVersion = findWorkflowDefinitionVersionByVotingProcess(currentVotingProcess);
		} else {
			workflowDefinitionVersion = findWorkflowDefinitionVersionByDefinitionId(dynamicItem.getDefinitionId());
		}

		if (workflowDefinitionVersion != null) {
			// The field value is cast to String, so a non-String value would throw
			// ClassCastException.
			return (String) dynamicItem.getDynamicFieldValue(workflowDefinitionVersion.getParentFieldDefinitionVersion().getInternalName());
		}
		// Empty text, not null, when neither lookup yields a workflow.
		return "";

	}

	private WorkflowDefinitionVersion findWorkflowDefinitionVersionByVotingProcess(VotingProcess votingProcess) {
		// Only the ACTIVE version of the voting metadata definition is consulted; without one the
		// result is null.
		VotingMetadataDefinitionVersion votingMetadata = _containerDefinitionService.findDefinitionVersionByDefinitionIdAndStatus(votingProcess.getVotingMetadataId(), VotingMetadataDefinitionVersion.class, DefinitionVersionStatus.ACTIVE);
		return votingMetadata == null ? null : votingMetadata.getParentWorkflowDefinitionVersion();
	}

	private WorkflowDefinitionVersion findWorkflowDefinitionVersionByDefinitionId(Long defintionId) {
		ItemDefinitionVersion itemDefinitionVersion = _containerDefinitionService.findDefinitionVersionByDefinitionIdAndStatus(defintionId, ItemDefinitionVersion.class, DefinitionVersionStatus.ACTIVE);
		Set<FieldDefinitionVersion> fieldDefinitionVersions = itemDefinitionVersion.findFieldDefinitionVersions();
		// Fields are visited in the Set's iteration order and only the first workflow of the first
		// field that has any is taken, so with several such fields that order decides the result.
		for (FieldDefinitionVersion fieldDefinitionVersion : fieldDefinitionVersions) {
			Set<WorkflowDefinitionVersion> workflows = fieldDefinitionVersion.findWorkflowDefinitionVersions();
			if (!workflows.isEmpty()) {
				return workflows.iterator().next();
			}
		}
		return null;
	}

}
