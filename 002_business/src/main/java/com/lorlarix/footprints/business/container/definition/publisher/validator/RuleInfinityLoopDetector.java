/*
 * Finds rules that could fire each other endlessly across linked items. A rule is loop-prone when
 * it fires on linked-item update and has at least one action whose operation code is not in the
 * non-modifying list. For such a rule, evaluateRuleForInfinityLoop finds the items related to the
 * rule's item through the rule's link type. If the rule's own item is among them, it adds a
 * self-reference warning. Otherwise it scans each related item's rules for loop-prone rules on the
 * same link type and adds one back-reference warning per match. Warnings go to the caller's list
 * and are also logged at warn level.
 */
package com.lorlarix.footprints.business.container.definition.publisher.validator;

import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.business.container.definition.RelationshipHelper;
import com.lorlarix.footprints.core.definition.LinkTypeHelper;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinkTypeDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.PublishingError;
import com.lorlarix.footprints.core.domain.business.PublishingErrorLocation;
import com.lorlarix.footprints.core.domain.business.PublishingErrorType;
import com.lorlarix.footprints.core.domain.business.RelationshipDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleActionDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleTrigger;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationHelper;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.MessageFormatUtils;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RuleInfinityLoopDetector {

	private static final Log LOG = LogFactory.getLog();
	
	/**
	 * Translation key and fallback pattern; {0} is the item's external name and {1} the rule's
	 * external name.
	 */
	@TranslatableSpecification(namespace = TranslationNamespace.PUBLISHING, element = "The Rule for [{0}] named [{1}] could cause infinite loops. The container was published but we recommend reviewing the rule\u2019s configuration.", usageType = StringUsageType.LABEL)
	public static final String SELF_REFERENCE_RULE_LOOP_MESSAGE = "The Rule for [{0}] named [{1}] could cause infinite loops. The container was published but we recommend reviewing the rule\u2019s configuration.";

	/**
	 * {0} and {1} name the original item and rule; {2}, {3} and {4} name the associated item's
	 * container, the associated item and its rule.
	 */
	@TranslatableSpecification(namespace = TranslationNamespace.PUBLISHING, element = "The Rule for [{0}] named [{1}] could cause an infinite loop with the rule in Container [{2}] for [{3}] called [{4}]. The container was published but we recommend reviewing the rule\u2019s configurations.", usageType = StringUsageType.LABEL)
	public static final String BACK_REFERENCE_RULE_LOOP_MESSAGE = "The Rule for [{0}] named [{1}] could cause an infinite loop with the rule in Container [{2}] for [{3}] called [{4}]. The container was published but we recommend reviewing the rule\u2019s configurations.";

	/**
	 * Operation codes treated as not modifying an item. Any other code, including null, counts as
	 * modifying and so makes the rule loop-prone.
	 */
	private static final List<String> NOT_MODIFIABLE_RULE_OPERATION_CODES = Lists.newArrayList(
			"writeToLog", 
			"showMessage", 
			"recalculateAfterInit",
			"stopRuleFiringOnError", 
			"loopCorrelationUpkeep", 
			"loopCorrelationSetup",
			"sendEmail", 
			"setFieldValueVisibleOnForm", 
			"globalTicketAlert");

	/**
	 * Supplies the related items reached through a given link type.
	 */
	@Autowired
	private RelationshipHelper _relationshipHelper;
	/**
	 * Converts a rule's link type definition id into a link type version.
	 */
	@Autowired
	private LinkTypeHelper _linkTypeHelper;
	
	/**
	 * Entry point, called once per rule. Rules that are not loop-prone return at once without
	 * adding anything.
	 */
	public void evaluateRuleForInfinityLoop(RuleDefinitionVersion rule, List<PublishingError> errors) {
		if (isRuleConfigurationAllowLoop(rule)) {
			final ItemDefinitionVersion parentItem = rule.getParentItemDefinitionVersion();
			final LinkTypeDefinitionVersion linkType = getRuleLinkType(rule);
			final Collection<ItemDefinitionVersion> assoicatedItemVersions = findAssociatedItemVersions(parentItem, linkType);
			// A self-reference takes precedence: once it is found, no back-reference checks run,
			// so that rule gets exactly one warning.
			if(assoicatedItemVersions.contains(parentItem)) {
				errors.add(createPublishingWarning(parentItem, rule, SELF_REFERENCE_RULE_LOOP_MESSAGE , parentItem.getExternalName(), rule.getExternalName()));
			} else {
				// Every associated item is scanned, so one rule can collect several back-reference
				// warnings, one per matching rule per item.
				for (ItemDefinitionVersion associatedItem : assoicatedItemVersions) {
					evalueateBackReferenceRules(parentItem, rule, associatedItem, linkType, errors);
				}
			}
		}
	}

	private void evalueateBackReferenceRules(ItemDefinitionVersion originalItem, RuleDefinitionVersion originalRule, ItemDefinitionVersion associatedItem, LinkTypeDefinitionVersion originalLinkType, List<PublishingError> errors) {
		for (RuleDefinitionVersion rule : associatedItem.findRuleDefinitionVersions()) {
			if (isBackReferenceRule(rule, originalLinkType)) {
				errors.add(createPublishingWarning(originalItem, originalRule, BACK_REFERENCE_RULE_LOOP_MESSAGE , 
						originalItem.getExternalName(), originalRule.getExternalName(),
						associatedItem.getContainerDefinitionVersion().getExternalName(),
						associatedItem.getExternalName(), rule.getExternalName()));
			}
		}
	}
	
	/**
	 * A back-reference must itself be loop-prone and must resolve to a link type equal to the
	 * original rule's link type.
	 */
	private boolean isBackReferenceRule(RuleDefinitionVersion rule, LinkTypeDefinitionVersion originalLinkType) {
		if(isRuleConfigurationAllowLoop(rule)){
			final LinkTypeDefinitionVersion linkType =  getRuleLinkType(rule);
			return originalLinkType.equals(linkType);
		}
		return false;
	}
	
	private LinkTypeDefinitionVersion getRuleLinkType(RuleDefinitionVersion rule) {
		// The rule stores the link type as a definition id, which is resolved here to a version
		// for comparison.
		final Long linkTypeId = rule.getFireOnLinkedItemUpdatedRelationTypeOption();
		return _linkTypeHelper.getLinkTypeVersionByDefinitionId(linkTypeId);
	}
	
	private Set<ItemDefinitionVersion> findAssociatedItemVersions(ItemDefinitionVersion itemVersion, LinkTypeDefinitionVersion linkType) {
		final Multimap<RelationshipDefinitionVersion, ItemDefinitionVersion> itemsByRelationships = _relationshipHelper.findAllFromAndToAssociatedItemVersions(itemVersion, linkType);
		// Flattening the multimap values into a set lists an item reached through several
		// relationships only once.
		return Sets.newHashSet(itemsByRelationships.values());
	}
	
	/**
	 * Both conditions are needed. For example, an ON_LINKED_UPDATE rule whose only actions are
	 * showMessage and sendEmail is not loop-prone, but adding any unlisted action makes it
	 * loop-prone.
	 */
	private boolean isRuleConfigurationAllowLoop(RuleDefinitionVersion rule) {
		if (rule.getTriggers().contains(RuleTrigger.ON_LINKED_UPDATE)) {
			for (RuleActionDefinitionVersion action : rule.findRuleActionDefinitionVersions()) {
				if (doesRuleModifyDynamicItem(action)) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean doesRuleModifyDynamicItem(RuleActionDefinitionVersion action) {
		String ruleOperationCode = action.getRuleOperation();
		
		return !NOT_MODIFIABLE_RULE_OPERATION_CODES.contains(ruleOperationCode);
	}
	
	/**
	 * Builds a RULE-located warning; params fill the translated pattern's placeholders in order.
	 */
	private PublishingError createPublishingWarning(ItemDefinitionVersion item,	RuleDefinitionVersion rule, String messageKey, Object... params) {
		PublishingError warning = new PublishingError(PublishingErrorType.WARNING);
        warning.setItemId(item.getId());
        warning.setItemName(item.getExternalName());
        warning.setLocationIdentifier(rule.getDefinitionGuid());
        warning.setLocationType(PublishingErrorLocation.RULE);
        // The location name is the translated "Rule: " label followed by the rule's external name.
        String locationPrefix = TranslationHelper.getTranslatedLabel(TranslationNamespace.PUBLISHING, "Rule: ");
        warning.setLocationName(locationPrefix + rule.getExternalName());
        String localizedMessage = TranslationHelper.getTranslatedLabel(TranslationNamespace.PUBLISHING, messageKey);
        String formattedMessage = MessageFormatUtils.format(localizedMessage, params);
		warning.setMessage(formattedMessage);
		LOG.warn(formattedMessage);
		return warning;
	}

}
