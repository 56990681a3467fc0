/*
 * Turns one search criterion into query conditions and appends them to a parent group supplied by
 * the caller. The criterion's operation is resolved to a code through the rule operation storage.
 * If that code is a predicate, a new AND or OR group is built that keeps the criterion's index and
 * depth. Each argument is then transformed recursively into that group, and the group is attached
 * to the parent only if it ends up with children. Any other code is a leaf: the operation
 * condition transformer converts it, and a false condition is used when it returns nothing. The
 * parent is cast to QueryCondition, so it must be one. The shorter overloads pass false for light
 * and skipBusinessPermissions.
 */
package com.lorlarix.footprints.business.container.search.recompiler;

import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.PredicateType;
import com.lorlarix.footprints.core.rule.RuleOperationStorage;
import com.lorlarix.footprints.core.search.query.AndQueryCondition;
import com.lorlarix.footprints.core.search.query.FieldQueryCondition;
import com.lorlarix.footprints.core.search.query.Operation;
import com.lorlarix.footprints.core.search.query.OrQueryCondition;
import com.lorlarix.footprints.core.search.query.PersistableQueryCondition;
import com.lorlarix.footprints.core.search.query.QueryCondition;
import com.lorlarix.footprints.core.search.query.SearchCriteriaArgument;
import com.lorlarix.footprints.core.search.query.SearchCriteriaCondition;
import com.lorlarix.footprints.core.search.query.SearchQuery;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class QueryConditionTransformer {

    private static final Log LOG = LogFactory.getLog();

    @Autowired
    private OperationConditionTransformer _conditionTransformer;
    @Autowired
    private RuleOperationStorage _ruleOperationStorage;


    public void transform(SearchQuery searchQuery, SearchCriteriaCondition criteriaCondition,
                          PersistableQueryCondition condition,
                          Long itemDefnId, Map<String, FieldDefinitionVersion> nameToDefinitionMap, Set<String> filteredFields) {
        transform(searchQuery, criteriaCondition, condition, itemDefnId, nameToDefinitionMap, filteredFields, false, false);
    }

    public void transform(SearchQuery searchQuery, SearchCriteriaCondition criteriaCondition,
                          PersistableQueryCondition condition,
                          Long itemDefnId, Map<String, FieldDefinitionVersion> nameToDefinitionMap, Set<String> filteredFields, boolean light) {
        transform(searchQuery, criteriaCondition, condition, itemDefnId, nameToDefinitionMap, filteredFields, light, false);
    }

    public void transform(SearchQuery searchQuery, SearchCriteriaCondition criteriaCondition,
                          PersistableQueryCondition condition,
                          Long itemDefnId, Map<String, FieldDefinitionVersion> nameToDefinitionMap, Set<String> filteredFields, boolean light, boolean skipBusinessPermissions) {
        // Index and operation must both be set; Validate.notNull throws before any lookup or
        // change to the parent.
        Validate.notNull(criteriaCondition.getIndex());
        Validate.notNull(criteriaCondition.getOperation());
        // The code returned by the storage, not the raw operation value, decides whether this
        // criterion is a group or a leaf.
        String operationCode = _ruleOperationStorage.getRuleConditionByCode(criteriaCondition.getOperation()).getCode();
        PredicateType predicateType = getPredicateType(operationCode);
        // A null predicate type means the code named no predicate, so the criterion is handled as
        // a single field comparison.
        if (predicateType == null) {
            Operation fieldCondition = _conditionTransformer.transform(searchQuery, criteriaCondition, itemDefnId, nameToDefinitionMap, filteredFields, light, skipBusinessPermissions);

            // A leaf that converts to nothing still adds a false condition, so the criterion is
            // not silently lost from the parent.
            if (fieldCondition != null) {
                ((QueryCondition) condition).add(fieldCondition);
            } else {
                ((QueryCondition) condition).add(FieldQueryCondition.buildFalseCondition());
            }
        } else if (predicateType.equals(PredicateType.AND)) {
            AndQueryCondition groupCondition = andQueryTransform(criteriaCondition);
            buildConditions(searchQuery, groupCondition, condition, criteriaCondition, itemDefnId, nameToDefinitionMap, filteredFields, light, skipBusinessPermissions);
        } else if (predicateType.equals(PredicateType.OR)) {
            OrQueryCondition groupCondition = orQueryTransform(criteriaCondition);
            buildConditions(searchQuery, groupCondition, condition, criteriaCondition, itemDefnId, nameToDefinitionMap, filteredFields, light, skipBusinessPermissions);
        }
    }

    /**
     * Each argument is handed back to transform with the new group as its parent, so nesting can
     * go to any depth. itemDefnVerId is passed on in the itemDefnId position.
     */
    private void buildConditions(SearchQuery searchQuery, QueryCondition groupCondition, PersistableQueryCondition condition, SearchCriteriaCondition criteriaCondition, Long itemDefnVerId, Map<String, FieldDefinitionVersion> nameToDefinitionMap, Set<String> filteredFields, boolean light, boolean skipBusinessPermissions) {
        List<SearchCriteriaArgument> arguments = criteriaCondition.getArguments();
        // With null or empty arguments no group is attached at all.
        if (!CollectionUtils.isEmpty(arguments)) {
            for (SearchCriteriaArgument arg : arguments) {
                transform(searchQuery, arg, (PersistableQueryCondition) groupCondition, itemDefnVerId, nameToDefinitionMap, filteredFields, light, skipBusinessPermissions);
            }
            // Empty groups never reach the parent; a group can be empty when all of its own
            // children were empty groups.
            if (!CollectionUtils.isEmpty(groupCondition.getConditions()))
                ((QueryCondition) condition).add((PersistableQueryCondition) groupCondition);
        }
    }

    /**
     * The new group copies the criterion's index and depth so it keeps the criterion's place in
     * the tree; it starts with no children.
     */
    private AndQueryCondition andQueryTransform(SearchCriteriaCondition condition) {
        AndQueryCondition groupCondition = new AndQueryCondition();
        groupCondition.setIndex(condition.getIndex());
        groupCondition.setDepth(condition.getDepth());
        return groupCondition;
    }

    private OrQueryCondition orQueryTransform(SearchCriteriaCondition condition) {
        OrQueryCondition groupCondition = new OrQueryCondition();
        groupCondition.setIndex(condition.getIndex());
        groupCondition.setDepth(condition.getDepth());
        return groupCondition;
    }


    /**
     * The lookup throws IllegalStateException for a code that is not a predicate; that is caught
     * and returned as null to mean a leaf.
     */
    private PredicateType getPredicateType(String operationCode) {
        PredicateType predicateType = null;
        try {
            predicateType = PredicateType.getPredicateTypeByCode(operationCode);
        } catch (IllegalStateException e) {
            LOG.debug("");
        }
        return predicateType;
    }

}
