/*
 * Rule condition that is true when the item under evaluation appears among the items matched by a
 * stored rule condition's sub-conditions. When the rule is built, createDroolsString checks that
 * the link type in the second argument exists and is related to the item's definition, then leaves
 * string building to the base class. At run time, run loads the condition definition whose id is
 * in the third argument and climbs to its owning rule definition. It then turns that rule and
 * condition into a search and looks for the item's id in the first column of the results.
 */
package com.lorlarix.footprints.business.rule.operation.condition;

import com.google.common.collect.Sets;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.definition.RelationshipHelper;
import com.lorlarix.footprints.business.rule.RuleDefinitionSearchQueryTransformer;
import com.lorlarix.footprints.core.definition.LinkTypeHelper;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinkTypeDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleConditionDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleDefinitionVersion;
import com.lorlarix.footprints.core.rule.MapAccessibleAggregateDynamicItem;
import com.lorlarix.footprints.core.rule.RuleOperationMetadata;
import com.lorlarix.footprints.core.rule.RuleServiceErrorCode;
import com.lorlarix.footprints.core.rule.RuleServiceException;
import com.lorlarix.footprints.core.rule.operation.ContainerDefinitionServiceDelegate;
import com.lorlarix.footprints.core.rule.operation.RuleCondition;
import com.lorlarix.footprints.core.rule.operation.RuleOperationArgument;
import com.lorlarix.footprints.core.rule.operation.TargetElement;
import com.lorlarix.footprints.core.rule.operation.argument.ActionDefinitionVersionIdArgument;
import com.lorlarix.footprints.core.rule.operation.argument.CustomViewArgument;
import com.lorlarix.footprints.core.rule.operation.argument.FieldNameArgument;
import com.lorlarix.footprints.core.rule.operation.argument.GenericLinkingArgument;
import com.lorlarix.footprints.core.rule.operation.argument.RuleConditionArgument;
import com.lorlarix.footprints.core.rule.operation.condition.BaseRuleCondition;
import com.lorlarix.footprints.core.rule.operation.condition.IsEmpty;
import com.lorlarix.footprints.core.rule.operation.condition.IsEqual;
import com.lorlarix.footprints.core.rule.operation.condition.IsNotEmpty;
import com.lorlarix.footprints.core.rule.operation.condition.IsNotEqual;
import com.lorlarix.footprints.core.rule.operation.condition.LogicalOperationAnd;
import com.lorlarix.footprints.core.rule.operation.condition.LogicalOperationOr;
import com.lorlarix.footprints.core.search.RowData;
import com.lorlarix.footprints.core.search.SearchResult;
import com.lorlarix.footprints.core.search.SearchService;
import com.lorlarix.footprints.core.search.query.SearchQuery;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;
import com.lorlarix.footprints.infrastructure.utility.common.TypeConvertionUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;

/**     
 * This operation covers opereation inside subconditions, so the fact
 * for this operation is a list of items participating in given
 * subconditions
 * 
 */
public class BaseLinking extends BaseRuleCondition{
    
    /**
     * Position of the ActionDefinitionVersionIdArgument in the argument array; run reads the
     * condition definition id from this slot, so any argument array a subclass returns must keep
     * that argument third.
     */
    public static final int ACTION_DEFINITION_VERSION_ID_ARGUMENT_INDEX = 2;
    
    /**
     * argument to field defined in model
     */
    private static final RuleOperationArgument[] RULE_OPERATION_ARGUMENTS = new RuleOperationArgument[] {
        new FieldNameArgument(),
        new CustomViewArgument("FP.view.criteriabuilder.conditions.LinkingConditions",true,false),
        new ActionDefinitionVersionIdArgument(),
        new RuleConditionArgument("subConditions", new ArrayList<Class<? extends RuleCondition>>() {
            private static final long serialVersionUID = 1L;
            {
                this.add(IsEqual.class);
                this.add(IsNotEqual.class);
                this.add(IsEmpty.class);
                this.add(IsNotEmpty.class);
                this.add(LogicalOperationAnd.class);
                this.add(LogicalOperationOr.class);
            }
        })
    };
    /**
     * Shared target type; getTargetType hands out this array itself rather than a copy.
     */
    private static final RuleOperationArgument[] RULE_OPERATION_TARGET_TYPE = new RuleOperationArgument[] {
        new GenericLinkingArgument()
    };

    private final String _condition;
    
    @Autowired
    private ContainerDefinitionServiceDelegate _containerDefinitionServiceDlg;
    @Autowired
    private ContainerDefinitionService _containerDefinitionService;
    @Autowired
    private RuleDefinitionSearchQueryTransformer _ruleDefinitionSearchQueryTransformer;
    @Autowired
    private SearchService _searchService;
    @Autowired
    private UserManagementService _userManagementService;
    @Autowired
    private LinkTypeHelper _linkTypeHelper;
    @Autowired
    private RelationshipHelper _relationshipHelper;

    
    /**
     * Throws NullPointerException for a null condition and IllegalArgumentException when it is
     * empty or only whitespace, for example "  ".
     */
    public BaseLinking( String code, String name, String condition) {
        super(code, name);
        Validate.notNull(condition);
        Validate.isTrue(condition.trim().length() > 0);
        
        _condition = condition;
    }
    
    @Override
    public RuleOperationArgument[] getAllArguments() {
        // Returns a copy, so callers cannot reorder the shared array whose index 2 run relies on.
        return Arrays.copyOf(RULE_OPERATION_ARGUMENTS, RULE_OPERATION_ARGUMENTS.length);
    }

    @Override
    public RuleOperationArgument[] getTargetType() {
        return RULE_OPERATION_TARGET_TYPE;
    }
    
    /**
     * Validates the link type before building; a RuleServiceException with RULE_UNABLE_BUILD stops
     * the rule from being built.
     */
    @Override
    public String createDroolsString(Object[] argumentsValues,TargetElement targetElement,RuleOperationMetadata ruleOperationMetadata) {
        NopUtils.unused(argumentsValues,targetElement,ruleOperationMetadata);
        
        Long linkTypeId = null;
        // The second argument must be a String or null; anything else fails the cast.
        String linkTypeRaw = (String)argumentsValues[1];
        //The value is comma separated; only the first part is the link type id
        if (linkTypeRaw != null) {
            // Only the part before the first comma counts, so "42,abc" becomes "42" and then 42L;
            // a value with no comma is used whole.
            linkTypeRaw = linkTypeRaw.split(",")[0];
            
            linkTypeId =  TypeConvertionUtils.toLongValueOrNull(linkTypeRaw);
        }      
        
        // When no id is obtained, both checks are skipped and the base class builds the string
        // directly.
        if (linkTypeId != null) {
            LinkTypeDefinitionVersion linkDefinitionVersion =  _linkTypeHelper.getLinkTypeVersionByDefinitionId(linkTypeId);
            // An id that resolves to no link type version fails the build instead of producing a
            // rule for an unknown link.
            if (linkDefinitionVersion == null) {
                throw new RuleServiceException(RuleServiceErrorCode.RULE_UNABLE_BUILD, 
                        "Illegal argument of BaseLinking operation: linkDefinitionVersion is not found by ID " + linkTypeId);
            }
            // The link type must also be one of the relations of the item definition in
            // ruleOperationMetadata, otherwise the build fails.
            if ( !_relationshipHelper.isItemDefnitionVersionAssociatedWithLinkType(ruleOperationMetadata.getItemDefinitionVersion(), linkDefinitionVersion)) {
                throw new RuleServiceException(RuleServiceErrorCode.RULE_UNABLE_BUILD, 
                        "Illegal argument of BaseLinking operation: linkDefinitionVersion defined in BaseLinking action does not exist in item's relations" );
            }
        }
        
       
        return super.createDroolsString(argumentsValues, targetElement, ruleOperationMetadata);
    }
    
    
    @Override
    public boolean run(Object[] facts, Object[] argumentsValues) {
        //Find items itself in RuleConditionDefinitionVersion's sub-conditions
        String actionIdStr = argumentsValues[BaseLinking.ACTION_DEFINITION_VERSION_ID_ARGUMENT_INDEX].toString();
        // Long.parseLong throws NumberFormatException when the third argument's text is not a
        // whole number, for example "12a".
        RuleConditionDefinitionVersion ruleConditionDefinitionVersion =  
                _containerDefinitionServiceDlg.getById(Long.parseLong(actionIdStr), RuleConditionDefinitionVersion.class);
        
        // The search is built from the whole rule, so the condition's ancestors are walked up to
        // the nearest RuleDefinitionVersion.
        RuleDefinitionVersion ruleDefinitionVersion = getParentRuleDefinitionVersion(ruleConditionDefinitionVersion);
        // The query is built from the rule but limited to this single condition, so the results
        // are the items matching its sub-conditions.
        SearchQuery searchQuery = _ruleDefinitionSearchQueryTransformer.fromRuleDefinition(ruleDefinitionVersion, Sets.newHashSet(ruleConditionDefinitionVersion));  
        SearchResult searchResult = _searchService.executeWithoutTotal(searchQuery);
        
        // The first fact must be a MapAccessibleAggregateDynamicItem; its item id is what the
        // results are searched for.
        Long dynamicItemId = ((MapAccessibleAggregateDynamicItem)facts[0]).getDynamicItem().getId();
        // An item without an id cannot match, so run returns false without scanning the rows.
        if (dynamicItemId != null) {
            for (Object rowData : searchResult.getRowsData()) {
                // Each row's first value is taken as an item id; a row holding 7L matches an item
                // whose id is 7L.
                Long rowDataValueId = (Long)((RowData)rowData).getRowValues().get(0);
                if (dynamicItemId.equals(rowDataValueId)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Starts at the condition's parent, not the condition itself, and returns the first
     * RuleDefinitionVersion on the way up; running out of parents throws IllegalStateException.
     */
    private RuleDefinitionVersion getParentRuleDefinitionVersion(RuleConditionDefinitionVersion ruleConditionDefinitionVersion) {
        DefinitionVersion dv = ruleConditionDefinitionVersion.getParentDefinitionVersion();
        while(dv != null) {
            if (dv instanceof RuleDefinitionVersion) {
                return (RuleDefinitionVersion)dv;
            }
            dv = dv.getParentDefinitionVersion();
        }
        throw new IllegalStateException("No RuleDefinitionVersion parent found for GenericLinking condition");
    }
}
