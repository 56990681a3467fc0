/*
 * Resolves the voting metadata that belongs to the rule being executed, so that approver email
 * operations built on this class know which vote to read recipients from.
 * searchVotingMetadataDefinitionVersion walks every field of the item definition and every
 * workflow of each field. For each workflow, findStateBindedTo asks the injected helper for its
 * business rules and returns the single state bound to the rule guid. The first voting entry whose
 * approval state equals that state is returned. Subclasses call the search and then pick users
 * from the returned voting entry.
 */
package com.lorlarix.footprints.business.rule.operation.action;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.WorkflowDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.VotingMetadataDefinitionVersion;
import com.lorlarix.footprints.core.rule.WorkflowRuleTransformerHelper;

import java.util.List;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class SendEmailToApproversBaseOperation extends SendEmailOperation {

    /**
     * Reads the business rules attached to a workflow; each returned DTO pairs rule guids with the
     * states they are bound to.
     */
    @Autowired
    private WorkflowRuleTransformerHelper _workflowRuleTransformerHelper;

    /**
     * Search order is field, then workflow, then voting entry, and the first match wins. If the
     * loops finish without a matching voting entry, the method throws, whether or not any workflow
     * was bound to the rule, so callers never receive null.
     */
    protected VotingMetadataDefinitionVersion searchVotingMetadataDefinitionVersion(ItemDefinitionVersion itemDefinitionVersion,
                                                                                     String ruleGuid) {
        for (FieldDefinitionVersion field : itemDefinitionVersion.findFieldDefinitionVersions()) {
            for (WorkflowDefinitionVersion workflow : field.findWorkflowDefinitionVersions()) {
                String stateId = findStateBindedTo(workflow, ruleGuid);
                // A null state means this workflow has no state bound to the rule, so the search
                // moves on to the next workflow.
                if (stateId != null) {
                    for (VotingMetadataDefinitionVersion voting : workflow.findVotingMetadataDefinitionVersions()) {
                        if (voting.getApprovalState().equals(stateId)) {
                            return voting;
                        }
                    }
                }
            }
        }
        throw new IllegalStateException("No workflows found");
    }

    /**
     * Returns the id of the one state whose rules include ruleGuid, or null if no rule DTO of this
     * workflow lists it.
     */
    private String findStateBindedTo(WorkflowDefinitionVersion workflow, final String ruleGuid) {
        List<WorkflowRuleTransformerHelper.BusinessRuleDto> dtos = _workflowRuleTransformerHelper.readBusinessRules(workflow,
                new Function<String, String>() {
                    @Override
                    public String apply(String from) {
                        return from;
                    }
                });
        for (WorkflowRuleTransformerHelper.BusinessRuleDto dto : dtos) {
            // The rules are copied into a list only so that Guava can test membership by equals.
            if (Iterables.contains(Lists.newArrayList(dto.getRules()), ruleGuid)) {
                // A rule found here must be bound to exactly one state; zero or several states
                // make Validate throw IllegalArgumentException.
                Validate.isTrue(dto.getStates().length == 1);
                return dto.getStates()[0];
            }
        }
        return null;
    }

}
