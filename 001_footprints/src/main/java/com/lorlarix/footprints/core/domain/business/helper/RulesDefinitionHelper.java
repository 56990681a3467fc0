package com.lorlarix.footprints.core.domain.business.helper;

import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleDefinitionVersion;

import java.util.Set;

/**
 * Helper class for every service which manages RuleDefinitions
 *
 */
public final class RulesDefinitionHelper
{

	/**
	 * Static-only utility; the private constructor prevents instances.
	 */
	private RulesDefinitionHelper()
	{
		// nothing to do
	}

	/**
	 * Finds definition RuleDefinitionVersion(s) from given DefinitionVersion<br>
	 *
	 * @param definitionVersion
	 *            the DefinitionVersion
	 * @return Set of RuleDefinitionVersions
	 */
	public static Set<RuleDefinitionVersion> findRuleDefinitionVersions(
		DefinitionVersion definitionVersion)
	{
		// Only children of type RuleDefinitionVersion are returned.
		return definitionVersion.<RuleDefinitionVersion>findToDefinitionVersions(RuleDefinitionVersion.class);
	}

	/**
	 * Add RuleDefinitionVersions to DefinitionVersion
	 *
	 * @param definitionVersion
	 *            RuleDefinitionVersions owner
	 * @param businessRuleDefinitionVersions
	 *            RuleDefinitionVersions to add
	 */
	public static void addRuleDefinitionVersions(DefinitionVersion definitionVersion,
			Iterable<RuleDefinitionVersion> businessRuleDefinitionVersions)
	{
		// Each rule goes through addRuleDefinitionVersion, so the single-add path applies to every
		// element; an empty iterable adds nothing.
		for (RuleDefinitionVersion businessRuleDefinitionVersion : businessRuleDefinitionVersions)
		{
			addRuleDefinitionVersion(definitionVersion, businessRuleDefinitionVersion);
		}
	}

	/**
	 * Add RuleDefinitionVersion to DefinitionVersion
	 *
	 * @param definitionVersion
	 *            RuleDefinitionVersions owner
	 * @param businessRuleDefinitionVersion
	 *            RuleDefinitionVersions to add
	 */
	public static void addRuleDefinitionVersion(DefinitionVersion definitionVersion,
			RuleDefinitionVersion businessRuleDefinitionVersion)
	{
		// The rule becomes a child of definitionVersion, through the same call that
		// FieldsDefinitionHelper uses for fields.
		definitionVersion.addChildDefinitionVersion(businessRuleDefinitionVersion);
	}
}
