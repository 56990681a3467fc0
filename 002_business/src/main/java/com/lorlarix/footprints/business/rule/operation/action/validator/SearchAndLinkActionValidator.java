/*
 * Checks the arguments of a search-and-link rule action and returns a multimap that pairs each
 * error message template with its value. Each check runs only when its argument is present. The
 * linked-field check also needs the item definition argument, and the current field is checked
 * only when the based-on option selects record fields. hasActionValidator makes this validator
 * apply only to the "searchAndLink" operation.
 */
package com.lorlarix.footprints.business.rule.operation.action.validator;

import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Multimap;
import com.lorlarix.footprints.business.rule.operation.action.SearchAndLink;
import com.lorlarix.footprints.business.rule.operation.action.SearchAndLinkBasedOnOptions;
import com.lorlarix.footprints.core.domain.business.rule.RuleActionDefinitionVersion;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * Search and Link Action Validator
 */
@Component
public class SearchAndLinkActionValidator extends ActionValidator {

    @Override
    protected Multimap<String, String> validateInternal(List<String> convertedActionArguments,
            RuleActionDefinitionVersion action) {

        // LinkedListMultimap keeps errors in insertion order and allows several values under one
        // message key.
        Multimap<String, String> errors = LinkedListMultimap.create();

        String rawLinkTypeDefId = convertedActionArguments.get(SearchAndLink.ARGUMENT_INDEX_LINK_TYPE);
        if (StringUtils.isNotBlank(rawLinkTypeDefId)) {
            // The link is checked against the container definition of the action's owning rule.
            validateLink(rawLinkTypeDefId, action.getContainerDefinitionVersion(), errors);
        }

        String rawItemDefId = convertedActionArguments.get(SearchAndLink.ARGUMENT_INDEX_ITEM_DEFINITION);
        if (StringUtils.isNotBlank(rawItemDefId)) {
            validateItem(rawItemDefId, errors);
        }

        String linkedFieldInternalName = convertedActionArguments.get(SearchAndLink.ARGUMENT_INDEX_FIELD_LINKED);
        // The item definition id is also required here because the linked field name is resolved
        // within that item.
        if (StringUtils.isNotBlank(linkedFieldInternalName) && StringUtils.isNotBlank(rawItemDefId)) {
            // The item definition id is parsed as a long, so this path expects a numeric id.
            validateLinkedFieldName(Long.parseLong(rawItemDefId), linkedFieldInternalName, errors);
        }

        // Validate Field
        String currentFieldName = convertedActionArguments.get(SearchAndLink.ARGUMENT_INDEX_FIELD_CURRENT);
        // A null or unknown option fails the equals check below, so the current field is then not
        // validated.
        Object actionOption = convertedActionArguments.get(SearchAndLink.ARGUMENT_INDEX_BASE_ON_OPTION);
        if (SearchAndLinkBasedOnOptions.RECORD_FIELDS.name().equals(actionOption)) {
            validateField(action, currentFieldName, errors);
        }

        return errors;
    }

    @Override
    protected boolean hasActionValidator(RuleActionDefinitionVersion action) {
        String ruleOperation = action.getRuleOperation();
        // Constant-first equals returns false for a null operation.
        return "searchAndLink".equals(ruleOperation);
    }

}
