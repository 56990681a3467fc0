/*
 * Declares the settings for rule-related definition versions, on top of the inherited
 * definition-version settings. The four settings differ in value type: two are String, one is Long
 * and one is Text. None of them declares a default or allowed values.
 */
package com.lorlarix.footprints.core.domain.business.settings.commons;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;

/**
 * The configuration settings for rules
 *
 */
public class RuleCommonConfigurationSettings extends DefinitionVersionConfigurationSettings {

	/**
	 * String-typed, and no allowed-values annotation is present, so nothing in this declaration
	 * narrows which operation values it may hold.
	 */
	@ConfigurationSettingSpecification(	displayName = "Business Rule Operation setting",
										valueTypeCode = ConfigurationValueTypeCode.String,
										description = "Business Rule Operation Setting for RuleActionDefinitionVersion and RuleConditionDefinitionVersion")
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS,
										category = ConfigurationCategoryType.BUSINESS_DEFINITION,
										description = "Category of the Settings for Definition Version",
										displayName = "DefinitionVersion Settings")
	public static final String RULE_OPERATION = "ruleOperation";

	/**
	 * Typed Long. The constant is named RULE_SEQUENCE while its value is "ruleOperationSequence",
	 * so a search by one name will not find the other.
	 */
	@ConfigurationSettingSpecification(	displayName = "Business Rule Operation Sequence setting",
										valueTypeCode = ConfigurationValueTypeCode.Long,
										description = "Business Rule Operation Sequence Setting for RuleActionDefinitionVersion, RuleConditionDefinitionVersion, RuleArgumentDefinitionVersion")
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS,
										category = ConfigurationCategoryType.BUSINESS_DEFINITION,
										description = "Category of the Settings for Definition Version",
										displayName = "DefinitionVersion Settings")
	public static final String RULE_SEQUENCE = "ruleOperationSequence";

	/**
	 * Typed Text rather than String, the same value type as the inherited DESCRIPTION setting.
	 */
	@ConfigurationSettingSpecification(	displayName = "Operation Argument setting",
										valueTypeCode = ConfigurationValueTypeCode.Text,
										description = "Operation Argument setting for RuleArgumentDefinitionVersion only")
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS,
										category = ConfigurationCategoryType.BUSINESS_DEFINITION,
										description = "Category of the Settings for Definition Version",
										displayName = "DefinitionVersion Settings")
	public static final String RULE_OPERATION_ARGUMENT = "ruleOperationArgument";

	/**
	 * String-typed like RULE_OPERATION, and likewise declared without a default or allowed values.
	 */
	@ConfigurationSettingSpecification(	displayName = "Business Rule Predicate Type setting",
										valueTypeCode = ConfigurationValueTypeCode.String,
										description = "Predicate Type Setting for RuleConditionDefinitionVersion only")
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS,
										category = ConfigurationCategoryType.BUSINESS_DEFINITION,
										description = "Category of the Settings for Definition Version",
										displayName = "DefinitionVersion Settings")
	public static final String RULE_PREDICATE_TYPE = "rulePredicateType";
	
}
