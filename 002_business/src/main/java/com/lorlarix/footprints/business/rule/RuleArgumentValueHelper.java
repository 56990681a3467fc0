/*
 * Converts the item-definition argument of certain rule actions between a numeric definition ID
 * and the definition's GUID. getRuleActionArgumentValues walks every item, rule and action of a
 * container and collects that argument value for createNewItem and searchAndLink actions. The
 * replace methods then rewrite each value in place, one from ID to GUID and the other back.
 * Operation metadata from RuleOperationStorage bounds the argument index.
 */
package com.lorlarix.footprints.business.rule;

import com.lorlarix.footprints.business.container.definition.DefaultContainerDefinitionService;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.Definition;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleActionDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleArgumentDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleArgumentValueDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleOrderableDefinitionVersion;
import com.lorlarix.footprints.core.rule.RuleOperationStorage;
import com.lorlarix.footprints.core.rule.operation.RuleOperation;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.TypeConvertionUtils;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RuleArgumentValueHelper {
    private static final Log LOG = LogFactory.getLog();

    @Autowired
    private RuleOperationStorage _ruleOperationStorage;

    @Autowired
    private DefaultContainerDefinitionService _containerDefinitionService;

    /**
     * Actions of other operations, and any whose argument cannot be resolved, yield null and are
     * dropped, so the list may be empty.
     */
    public List<RuleArgumentValueDefinitionVersion> getRuleActionArgumentValues(ContainerDefinitionVersion container) {
        return container.findItemDefinitionVersions()
                .stream()
                .flatMap(item -> item.findRuleDefinitionVersions().stream())
                .flatMap(rule -> rule.findRuleActionDefinitionVersions().stream())
                .map(action -> getRuleArgumentValueForReplacement(action))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * Changes the value only when it converts to a Long and the active version for that ID is an
     * item definition; any other value is left as it was.
     */
    public void replaceItemDefinitionIdByGuid(RuleArgumentValueDefinitionVersion argValue) {
        if (argValue != null) {
            Long definitionId = TypeConvertionUtils.toLongValueOrNull(argValue.getValue());
            if (definitionId != null) {
                DefinitionVersion definitionVersion = _containerDefinitionService.findActiveVersionByDefinitionId(definitionId);
                if (ItemDefinitionVersion.class.isInstance(definitionVersion)) {
                    String itemDefinitionGuid = definitionVersion.getDefinition().getGuid();
                    argValue.setValue(itemDefinitionGuid);
                }
            }
        }
    }

    /**
     * Matches the value against the GUID of every ITEM definition; with no match the value is left
     * unchanged.
     */
    public void replaceGuidByItemDefinitionId(RuleArgumentValueDefinitionVersion argValue) {
        if (argValue != null) {
            String itemDefinitionGuid = argValue.getValue();
            List<Long> itemDefnId = _containerDefinitionService.findDefinitionsByType(DefinitionType.ITEM)
                    .stream()
                    .filter(itemDefinition -> itemDefinition.getGuid().equals(itemDefinitionGuid))
                    .map(Definition::getId)
                    .collect(Collectors.toList());
            if (!itemDefnId.isEmpty()) {
                // Only a single match is written back as the decimal ID; two or more matches are
                // logged and the GUID is kept.
                if (itemDefnId.size() == 1) {
                    Long itemDefinitionId = itemDefnId.get(0);
                    argValue.setValue(Long.toString(itemDefinitionId));
                } else {
                    LOG.error("More than one item definition (with IDs {0}) found with the same GUID {1}.", itemDefnId, itemDefinitionGuid);
                }
            }
        }
    }

    /**
     * The index counts arguments in sequence order from 0.
     */
    private RuleArgumentValueDefinitionVersion getRuleArgumentValueDefinitionVersionByIndex(RuleActionDefinitionVersion action, int index) {
        RuleOperation ruleOperation = _ruleOperationStorage.getRuleActionByCode(action.getRuleOperation());
        int numberOfArguments = ruleOperation.getArguments().length;
        // An index above the operation's declared argument count is logged and gives null instead
        // of being looked up.
        if(index > numberOfArguments) {
            LOG.error("Wrong argument index {0}, cannot be more than {1}.", index, numberOfArguments);
            return null;
        }

        List<RuleOrderableDefinitionVersion> arguments = action.findRuleArgumentDefinitionVersionsSortedBySequence();
        // The cast assumes every orderable entry at this position is a
        // RuleArgumentDefinitionVersion.
        RuleArgumentDefinitionVersion ruleArgumentVersion = (RuleArgumentDefinitionVersion) arguments.get(index);
        Set<RuleArgumentValueDefinitionVersion> argumentValues = ruleArgumentVersion.getRuleArgumentValueDefinitionVersions();
        // Returns null unless exactly one value is attached, so both zero and several values are
        // rejected.
        if (argumentValues.size() != 1) {
            LOG.error("More than one argument value found for action '{0}' in rule '{1}'.", 
                    ruleOperation.getName(), action.getParentDefinitionVersion().getExternalName());
            return null;
        }
        return argumentValues.iterator().next();
    }

    private RuleArgumentValueDefinitionVersion getRuleArgumentValueForReplacement(RuleActionDefinitionVersion action) {
        RuleArgumentValueDefinitionVersion argValue = null;
        // For both createNewItem and searchAndLink the item definition sits in the second
        // argument, index 1.
        if ("createNewItem".equals(action.getRuleOperation())) {
            argValue = getRuleArgumentValueDefinitionVersionByIndex(action, 1);
        } else if ("searchAndLink".equals(action.getRuleOperation())) {
            argValue = getRuleArgumentValueDefinitionVersionByIndex(action, 1);
        }
        return argValue;
    }

}
