/*
 * Resolves the immediate value that a set-field-value rule action assigns, then passes it with the
 * rule's definition id to the target field's processor. When the value is a string, `run` picks
 * one conversion. A voting placeholder becomes the matching workflow state value and ends the
 * voting. A string or text target has its `[internalName]` tags replaced with current field
 * strings. A numeric target is parsed with a locale number format, and a multi-select target is
 * turned into choices. The destination field's own value is cached in the context's rule temporary
 * data the first time it is substituted, so later substitutions through the same context reuse
 * that first value.
 */
package com.lorlarix.footprints.business.rule.operation.action;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.business.changemgmt.DynamicItemVotingService;
import com.lorlarix.footprints.business.changemgmt.VotingDefinitionVersionHelper;
import com.lorlarix.footprints.core.dataaccess.LogicalDataType;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ValueDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.VotingMetadataDefinitionVersion;
import com.lorlarix.footprints.core.rule.AggregateDynamicItemRuleContext;
import com.lorlarix.footprints.core.rule.operation.action.SetFieldValueAssignmentCopyType;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SetFieldValueSetImmediateValueOperation extends SetFieldValueBaseOperation {

	/**
	 * Key under which the per-context map of cached destination-field strings is stored in the
	 * rule temporary data.
	 */
	private static final String SET_FIELD_VALUE_VARIABLES_BACKUP = "SetFieldValue_VariablesBackup";
	private static final char FIELD_ESCAPE_CHARACTER_BEGIN = '[';
	private static final char FIELD_ESCAPE_CHARACTER_END = ']';
	/**
	 * Shared prototype only; `run` parses with a clone because `NumberFormat` instances keep
	 * mutable state and are not thread-safe.
	 */
	private static final NumberFormat NUMBER_FORMAT = NumberFormat.getInstance();
	private static final Log LOG = LogFactory.getLog();

	public static final String APPROVAL_STATE = "_$#APPROVAL_STATE#$_";
	public static final String REJECTION_STATE = "_$#REJECTION_STATE#$_";
	public static final String EXPIRATION_STATE = "_$#EXPIRATION_STATE#$_";

	/**
	 * Exact-match set: a placeholder embedded in longer text is not recognised and falls through
	 * to the type-based conversions.
	 */
	private static final Set<String> VOTING_SUBSTITUTIONS = Sets.newHashSet(
			APPROVAL_STATE, REJECTION_STATE, EXPIRATION_STATE);
	
	private static final List<LogicalDataType> NUMERIC_TYPES = Lists.newArrayList(
			LogicalDataType.INTEGER, LogicalDataType.LONG, LogicalDataType.REAL_NUMBER);
	
	@Autowired
	private VotingDefinitionVersionHelper _votingDefinitionVersionHelper;
	@Autowired
	private DynamicItemVotingService _votingService;
	
	@Override
	public boolean run(AggregateDynamicItemRuleContext context, String fieldInternalName, Object value, 
			String copyFromField, String ruleGuid, SetFieldValueAssignmentCopyType assignmentCopyType) 
	{
		// Only the immediate value is used here, so the copy source and copy type are ignored.
		NopUtils.unused(assignmentCopyType, copyFromField);
		AggregateDynamicItem newDynamicItem = context.getNewDynamicItem();
		final ItemDefinitionVersion itemVersion = context.getItemDefinitionVersion();
        Object fieldValue = value;
        FieldDefinitionVersion fieldVersion = itemVersion.findFieldByInternalName(fieldInternalName);
        FieldProcessor targetField = getFieldProcessor(fieldVersion);
		// Non-string values skip every conversion and reach the field processor unchanged.
		if (fieldValue instanceof String) {
			// Voting placeholders are checked before the field type, so they win even when the
			// target is a string or text field.
			if (isVotingSubstitutions((String)fieldValue)) {
				VotingMetadataDefinitionVersion voting = _votingDefinitionVersionHelper.
						searchVotingMetadataDefinitionVersion(context.getItemDefinitionVersion(), ruleGuid);
				fieldValue = replaceVotingSubstitutions((String)fieldValue, voting);
				// Assigning the approval, rejection or expiration state also finishes the voting
				// for the definition found for this rule's guid.
				_votingService.finishVoting(newDynamicItem, voting.getDefinition().getId());
			} else if (fieldVersion.getLogicalDataType() == LogicalDataType.STRING
					|| fieldVersion.getLogicalDataType() == LogicalDataType.TEXT) 
			{
		        // For example, with field `summary` holding "abc", the template "[summary] done"
		        // becomes "abc done".
		        fieldValue = replaceFieldNamesWithValues(context, (String) fieldValue, itemVersion, fieldInternalName);
	        } else if (NUMERIC_TYPES.contains(fieldVersion.getLogicalDataType())) {
	        	try {
					// A successful parse yields a `Number`, such as a `Long` for "42" or a
					// `Double` for "1.5", rather than the original string.
					fieldValue = ((NumberFormat) NUMBER_FORMAT.clone()).parseObject((String)fieldValue);
				} catch (ParseException e) {
					// On a parse failure the error is only logged, and the unparsed string is
					// still passed to the field processor below.
					LOG.error(fieldValue + " can't by converted in LogicalDataType " + 
							fieldVersion.getLogicalDataType(), e);
				}
	        } else if (fieldVersion.getLogicalDataType() == LogicalDataType.MULTI_SELECT) {
	        	fieldValue = FieldDefinitionVersion.convertMultiselectValueToChoices((String) fieldValue);
	        }
		}
		
		Long ruleDefinitionId = itemVersion.findRuleDefinitionIdByDefinitionGuid(ruleGuid);
		return targetField.setFieldValue(context, ruleDefinitionId, fieldInternalName, fieldValue);
	}

	/**
	 * Maps a placeholder to the value of the state it names in the parent field of the voting's
	 * workflow; a string that matches no placeholder yields null.
	 */
	private Object replaceVotingSubstitutions(String fieldValue, VotingMetadataDefinitionVersion voting) {
		switch (fieldValue) {
		case APPROVAL_STATE:
			return getStateValue(
					voting.getParentWorkflowDefinitionVersion().getParentFieldDefinitionVersion(),
					voting.getApprovedState());
		case REJECTION_STATE:
			return getStateValue(
					voting.getParentWorkflowDefinitionVersion().getParentFieldDefinitionVersion(),
					voting.getRejectedState());
		case EXPIRATION_STATE:
			return getStateValue(
					voting.getParentWorkflowDefinitionVersion().getParentFieldDefinitionVersion(),
					voting.getExpiredState());
		default:
			return null;
		}
	}

	/**
	 * Linear search of the field's possible values by definition guid; returns null when no value
	 * has that guid.
	 */
	private Object getStateValue(FieldDefinitionVersion fieldDefinitionVersion, String guid) {
		for (ValueDefinitionVersion value : fieldDefinitionVersion.getPossibleValues()) {
			if (value.getDefinition().getGuid().equals(guid))
				return value.getValue();
		}
		return null;
	}

	private boolean isVotingSubstitutions(String fieldValue) {
		return VOTING_SUBSTITUTIONS.contains(fieldValue);
	}

	/**
	 * Each field of the item version is tried in turn, and every occurrence of its tag is replaced
	 * at once, so tag order in the template does not matter.
	 */
	private String replaceFieldNamesWithValues(AggregateDynamicItemRuleContext context, String template,
			ItemDefinitionVersion version, String destinationFieldInternalName) {
		String templateString = template;
		for (FieldDefinitionVersion fieldDefinitionVersion : version.findFieldDefinitionVersions()) {
			final String internalName = fieldDefinitionVersion.getInternalName();
			String substitutionTag = FIELD_ESCAPE_CHARACTER_BEGIN + internalName + FIELD_ESCAPE_CHARACTER_END;;
			if (templateString.contains(substitutionTag)) {
				String replaceValue = null;
				// The destination field's tag reads the cached first value rather than the live
				// one. If `summary` is "abc", applying "[summary] x" twice through one context
				// gives "abc x" both times, not "abc x x".
				if (internalName.equals(destinationFieldInternalName)) {
					replaceValue = (String) getVariableBackupOrPutIfFirstTime(context, fieldDefinitionVersion);
				} else {
					replaceValue = getStringValue(context, fieldDefinitionVersion);
				}
				templateString = templateString.replace(substitutionTag, replaceValue);
			}
		}
		return templateString;
	}

	/**
	 * Caches the field's string value on first use and returns the cached value on every later
	 * call that uses the same context.
	 */
	private Object getVariableBackupOrPutIfFirstTime(AggregateDynamicItemRuleContext context,
			FieldDefinitionVersion fieldDefinitionVersion) 
	{
		final Map<String, Object> map = getSetFieldValueVariablesBackupData(context);
		if (map.containsKey(fieldDefinitionVersion.getInternalName())) {
			return map.get(fieldDefinitionVersion.getInternalName());
		} else {
			String replaceValue = getStringValue(context, fieldDefinitionVersion);
			map.put(fieldDefinitionVersion.getInternalName(), replaceValue);
			return replaceValue;
		}
	}

	/**
	 * Lazily creates the cache map and stores it in the rule temporary data, so all callers
	 * sharing that context see the same map.
	 */
	private Map<String, Object> getSetFieldValueVariablesBackupData(AggregateDynamicItemRuleContext context) {
		if (context.getRuleTemporaryData().containsKey(SET_FIELD_VALUE_VARIABLES_BACKUP)) {
			return (Map<String, Object>) context.getRuleTemporaryData().get(SET_FIELD_VALUE_VARIABLES_BACKUP);
		} else {
			Map<String, Object> map = Maps.newHashMap();
			context.getRuleTemporaryData().put(SET_FIELD_VALUE_VARIABLES_BACKUP, map);
			return map;
		}
	}

	/**
	 * Delegates to the processor chosen for the source field, so role-specific formatting applies
	 * to substituted values.
	 */
	private String getStringValue(AggregateDynamicItemRuleContext context, FieldDefinitionVersion field) {
		String internalName = field.getInternalName();
		FieldProcessor fromField = getFieldProcessor(field);
        return fromField.getStringFieldValue(context, internalName);
	}
}
