/*
 * Models one version of a workflow attached to a field. Layout, content, state groups, rules text,
 * default state and sequence are stored as keyed values, while rule and voting-metadata definition
 * versions are attached as children. Rule access is delegated to RulesDefinitionHelper, and voting
 * metadata uses the inherited child methods directly. Item lookups walk up from the parent field
 * version to its parent item version, and workflows sort by sequence.
 */
package com.lorlarix.footprints.core.domain.business;

import com.lorlarix.footprints.core.domain.business.helper.RulesDefinitionHelper;
import com.lorlarix.footprints.core.domain.business.rule.RuleDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.VotingMetadataDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.settings.WorkflowConfigurationSettings;
import com.lorlarix.footprints.core.rule.RuleSpecification;

import java.util.Set;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

@SuppressWarnings("unchecked")
public class WorkflowDefinitionVersion
extends DefinitionVersion
implements RuleSpecification, Comparable<WorkflowDefinitionVersion>
{
	private static final long serialVersionUID = -940285872928541115L;

	public String getViewLayout() {
		return getValue("viewLayout", String.class);
	}

	public void setViewLayout(final String viewLayout) {
		updateValue("viewLayout", viewLayout);
	}

	public String getContent() {
		return getValue("content", String.class);
	}

	public void setContent(final String content) {
		updateValue("content", content);
	}

	/**
	 * Get the state groups configuration.
	 * @return String containing the state groups
	 */
	public String getStatesInGroup() {
		return getValue("statesInGroups", String.class);
	}

	/**
	 * The getter and setter share the key "statesInGroups", so the singular method names still
	 * read and write the same entry.
	 */
	public void setStatesInGroup(final String statesInGroup) {
		updateValue("statesInGroups", statesInGroup);
	}

	public String getBusinessRulesContent() {
		return getValue("rulesContent", String.class);
	}

	public void setBusinessRulesContent(final String content) {
		updateValue("rulesContent", content);
	}
	
	/**
	 * Rule versions go through RulesDefinitionHelper instead of the inherited child methods, so
	 * any rule-specific handling happens in the helper, not here.
	 */
	public Set<RuleDefinitionVersion> findRuleDefinitionVersions() {
		return RulesDefinitionHelper.findRuleDefinitionVersions(this);
	}

	public void addRuleDefinitionVersion(final RuleDefinitionVersion businessRuleDefinitionVersion) {
		RulesDefinitionHelper.addRuleDefinitionVersion(this, businessRuleDefinitionVersion);
	}

	public void addRuleDefinitionVersions(final Iterable<RuleDefinitionVersion> businessRuleDefinitionVersions) {
		RulesDefinitionHelper.addRuleDefinitionVersions(this, businessRuleDefinitionVersions);
	}

	public Set<VotingMetadataDefinitionVersion> findVotingMetadataDefinitionVersions() {
		final Set<VotingMetadataDefinitionVersion> definitionVersions =
				findToDefinitionVersions(VotingMetadataDefinitionVersion.class);
		return definitionVersions;
	}

	public void addVotingMetadataDefinitionVersion(final VotingMetadataDefinitionVersion votingMetadataDefinitionVersion) {
		addChildDefinitionVersion(votingMetadataDefinitionVersion);
	}

	public void addVotingMetadataDefinitionVersions(final Iterable<VotingMetadataDefinitionVersion> votingDefinitionVersions) {
		for (final VotingMetadataDefinitionVersion vote : votingDefinitionVersions) {
			addVotingMetadataDefinitionVersion(vote);
		}
	}

	/**
	 * A version without a Definition yields null instead of throwing.
	 */
	public String getName() {
		if (getDefinition() == null) {
			return null;
		}
		return getDefinition().getName();
	}

	/**
	 * The cast throws ClassCastException if the parent version is of another type. A null parent
	 * passes through as null.
	 */
	public FieldDefinitionVersion getParentFieldDefinitionVersion() {
		return (FieldDefinitionVersion) getParentDefinitionVersion();
	}

	@Override
	public Class<WorkflowConfigurationSettings> getSettingKeyClass() {
		return WorkflowConfigurationSettings.class;
	}

	/**
	 * Walks from this workflow to its parent field, then to that field's parent item, and returns
	 * the item's definition id. If either link is missing it returns null, as
	 * getParentItemDefinitionVersion does.
	 */
	@Override
	public Long getItemDefinitionId() {
		if (getParentFieldDefinitionVersion() != null
				&& getParentFieldDefinitionVersion().getParentItemDefinitionVersion() != null) {
			return getParentFieldDefinitionVersion().getParentItemDefinitionVersion().getDefinition().getId();
		}
		return null;
	}

	/**
	 * Lists this object's fields by reflection, so the output grows with every field added to this
	 * class and its superclasses.
	 */
	@Override
	public String toString()
	{
		final ReflectionToStringBuilder builder = new ReflectionToStringBuilder(this);
		return builder.toString();
	}

	public ItemDefinitionVersion getParentItemDefinitionVersion() {
		if (getParentFieldDefinitionVersion() != null
				&& getParentFieldDefinitionVersion().getParentItemDefinitionVersion() != null) {
			return getParentFieldDefinitionVersion().getParentItemDefinitionVersion();
		}
		return null;
	}
	
	public Long getSequence() {
		return getValue("workflowSequence", Long.class, 0L);
	}
	
	public void setSequence(final Long sequence) {
		updateValue("workflowSequence", sequence);
	}
	
	public String getDefaultState() {
		return getValue("defaultState", String.class);
	}
	
	public void setDefaultState(final String sequence) {
		updateValue("defaultState", sequence);
	}

	/**
	 * Orders by workflow sequence, so a sequence of 2 precedes 5. Two workflows with equal
	 * sequences compare as 0 regardless of their other content.
	 */
	@Override
	public int compareTo(final WorkflowDefinitionVersion o) {
		return getSequence().compareTo(o.getSequence());
	}

	@Override
	public boolean isValidationRequired()
	{
		return true;
	}
}
