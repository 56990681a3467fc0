/*
 * Converts a rule definition's stored conditions into a search query over the rule's parent item
 * definition. Both public entry points build a SearchQuery from the internal database with one
 * ItemQuery and a cleared limit. Each builds a map from field internal names to role names and
 * then converts every rule condition into a SearchCriteriaCondition, recursing into nested
 * conditions. Age-of-ticket conditions and comparisons on ComparisonCondition.CM_FIELDS draw extra
 * arguments, including a voting-id argument, from voting metadata found by the rule's parent item
 * definition version and definition GUID. One entry point returns the recompiled query; the other
 * transforms it and flattens the item queries' conditions.
 */
package com.lorlarix.footprints.business.rule;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lorlarix.footprints.business.changemgmt.VotingDefinitionVersionHelper;
import com.lorlarix.footprints.business.container.search.recompiler.SearchConditionsTransformer;
import com.lorlarix.footprints.business.container.search.recompiler.SearchQueryRecompiler;
import com.lorlarix.footprints.business.rule.operation.condition.AgeIsGreaterThanOrEqualDeadline;
import com.lorlarix.footprints.business.rule.operation.condition.AgeIsLessThanDeadline;
import com.lorlarix.footprints.business.rule.operation.condition.AgeOfTicketIsEqual;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleArgumentDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleArgumentValueDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleConditionDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.VotingMetadataDefinitionVersion;
import com.lorlarix.footprints.core.rule.RuleArgumentType;
import com.lorlarix.footprints.core.rule.RuleOperationStorage;
import com.lorlarix.footprints.core.rule.operation.RuleCondition;
import com.lorlarix.footprints.core.rule.operation.RuleOperationArgument;
import com.lorlarix.footprints.core.rule.operation.argument.SpecialFieldArgument;
import com.lorlarix.footprints.core.rule.operation.condition.AgeOfTicketOperation;
import com.lorlarix.footprints.core.rule.operation.condition.ComparisonCondition;
import com.lorlarix.footprints.core.search.ConstraintType;
import com.lorlarix.footprints.core.search.query.ArgumentType;
import com.lorlarix.footprints.core.search.query.ItemQuery;
import com.lorlarix.footprints.core.search.query.PersistableQueryCondition;
import com.lorlarix.footprints.core.search.query.ReservedFieldName;
import com.lorlarix.footprints.core.search.query.SearchCriteriaArgument;
import com.lorlarix.footprints.core.search.query.SearchCriteriaArgumentValue;
import com.lorlarix.footprints.core.search.query.SearchCriteriaCondition;
import com.lorlarix.footprints.core.search.query.SearchQuery;
import com.lorlarix.footprints.core.search.query.SearchSource;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class DefaultRuleDefinitionSearchQueryTransformer implements RuleDefinitionSearchQueryTransformer {
   
   
   private static final Log LOG = LogFactory.getLog();

   /**
    * Resolves each stored condition's operation code into a RuleCondition. Its concrete type picks
    * the conversion branch, and its declared arguments assign the criteria argument types.
    */
   @Autowired
   private RuleOperationStorage _ruleOperationStorage;

   /**
    * Applied as the last step of fromRuleDefinition, with the flag false; its result is what that
    * method returns.
    */
   @Autowired
   private SearchQueryRecompiler _searchQueryRecompiler;

   /**
    * Looks up voting metadata by parent item definition version and rule definition GUID.
    * Age-of-ticket conditions and CM comparison conditions use it, and each may perform its own
    * lookup for the same condition.
    */
   @Autowired
   private VotingDefinitionVersionHelper _votingDefinitionVersionHelper;
   
   /**
    * Used only by fromRuleConditionsToQueryConditions, whose item queries' conditions are read
    * after the transform.
    */
   @Autowired
   private SearchConditionsTransformer _searchConditionsTransformer;

   /**
    * Uses the conditions passed in rather than the rule's own condition set, while the item
    * definition and voting lookups still come from the rule. The returned query is whatever the
    * recompiler produces from the built one.
    */
   @Override
   public SearchQuery fromRuleDefinition(RuleDefinitionVersion ruleDefinitionVersion,
                                         Set<RuleConditionDefinitionVersion> conditions) {

      SearchQuery searchQuery = new SearchQuery();
      searchQuery.setSearchSource(SearchSource.INTERNAL_DATABASE);
      searchQuery.setLimit(null);
      List<ItemQuery> itemQueries = new ArrayList<ItemQuery>();
      ItemDefinitionVersion itemDefinitionVersion = ruleDefinitionVersion.getParentItemDefinitionVersion();
      ItemQuery itemQuery = ItemQuery.build(itemDefinitionVersion, null);
      itemQueries.add(itemQuery);
      searchQuery.setItemQueries(itemQueries);
      // Built once per call and passed down through the recursion, so that any argument value
      // equal to a field's internal name is rewritten to that field's role name.
      Map<String, String> internalNameToRole = buildInternalNameMap(itemDefinitionVersion);
      searchQuery.setConditions(ruleConditionsToSearchConditions(conditions, internalNameToRole, ruleDefinitionVersion));

      return _searchQueryRecompiler.recompile(searchQuery, false);
   }

   /**
    * Produces conditions only when the rule's parent item definition id equals the requested id.
    * On a mismatch it logs an error and returns an empty list rather than null.
    */
   @Override
   public List<PersistableQueryCondition> fromRuleConditionsToQueryConditions(RuleDefinitionVersion ruleDefinitionVersion,
                                                                              Long itemDefinitionId) {

      List<PersistableQueryCondition> queryConditions = new ArrayList<PersistableQueryCondition>();
      ItemDefinitionVersion itemDefinitionVersion = ruleDefinitionVersion.getParentItemDefinitionVersion();

      if(itemDefinitionVersion.getItemDefinitionId().equals(itemDefinitionId)) {
         Set<RuleConditionDefinitionVersion> ruleConditions = ruleDefinitionVersion.findRuleConditionDefinitionVersions();
         Map<String, String> internalNameToRole = buildInternalNameMap(itemDefinitionVersion);
         ItemQuery itemQuery = ItemQuery.build(itemDefinitionVersion, null);
         SearchQuery searchQuery = new SearchQuery();
         searchQuery.setSearchSource(SearchSource.INTERNAL_DATABASE);
         searchQuery.setLimit(null);
         searchQuery.add(itemQuery);
         searchQuery.setConditions(ruleConditionsToSearchConditions(ruleConditions, internalNameToRole,
                                                                    ruleDefinitionVersion));

         // Unlike fromRuleDefinition, this path does not recompile. The conditions are read from
         // the transformed query's item queries.
         SearchQuery transformed = _searchConditionsTransformer.transform(searchQuery, true, true);

         // The cast through the raw List lets the item queries be iterated as ItemQuery.
         // Conditions from all item queries are concatenated in iteration order.
         for(ItemQuery query : (List<ItemQuery>) (List) transformed.getItemQueries()) {
            queryConditions.addAll(query.getConditions());
         }
      }
      else {
         LOG.error("Unable to build query conditions from rule: rule itemDefinitionId={0}, but target " +
                        "itemDefinitionId={1}", itemDefinitionVersion.getItemDefinitionId(), itemDefinitionId);
      }

      return queryConditions;
   }

   /**
    * Emits one SearchCriteriaCondition per rule condition, in the set's iteration order. Each
    * carries the condition's sequence as its index and its internal name, and is typed OPERATION.
    * Nested conditions are converted by recursion through setCriteriaArguments, which calls back
    * into this method.
    */
   private List<SearchCriteriaCondition> ruleConditionsToSearchConditions(Set<RuleConditionDefinitionVersion>
                                                                               ruleConditionDefinitionVersions,
                                                                          Map<String, String> internalNameToRole,
                                                                          RuleDefinitionVersion
                                                                             ruleDefinitionVersion) {

      List<SearchCriteriaCondition> conditions = Lists.newArrayList();

      for(RuleConditionDefinitionVersion ruleConditionDefinitionVersion : ruleConditionDefinitionVersions) {

         SearchCriteriaCondition condition = new SearchCriteriaCondition();
         List<SearchCriteriaArgument> criteriaArguments = Lists.newArrayList();
         condition.setIndex(ruleConditionDefinitionVersion.getSequence());
         // The resolved condition is used twice: here for its operation code, and after sorting
         // for its declared argument list.
         RuleCondition ruleConditionByCode = _ruleOperationStorage
                                                                .getRuleConditionByCode(
                                                                   ruleConditionDefinitionVersion
                                                                      .getRuleOperation());
         condition.setOperation(ruleConditionByCode.getCode());
         condition.setName(ruleConditionDefinitionVersion.getInternalName());
         condition.setArgumentType(ArgumentType.OPERATION.name());

         // Age-of-ticket conditions have three outcomes. If voting metadata exists, the voting
         // arguments are built. If it is missing for a deadline variant, a warning is logged and
         // no arguments are added. Otherwise the stored arguments are used, and they are discarded
         // if any value refers to AGE_OF_VOTING.
         if(ruleConditionByCode instanceof AgeOfTicketOperation) {
            VotingMetadataDefinitionVersion voting = this._votingDefinitionVersionHelper
                                                                .searchVotingMetadataDefinitionVersion(
                                                                   ruleDefinitionVersion
                                                                   .getParentItemDefinitionVersion(),
                                                                   ruleDefinitionVersion.getDefinition()
                                                                      .getGuid());

            if(voting != null) {
               parseVotingArguments(internalNameToRole, ruleDefinitionVersion, ruleConditionDefinitionVersion,
                                    condition, criteriaArguments, ruleConditionByCode, voting);
            }
            else if (ruleConditionByCode instanceof AgeIsLessThanDeadline ||
                        ruleConditionByCode instanceof AgeIsGreaterThanOrEqualDeadline) {
               
               LOG.warn("Voting metadata for rule was not found. Rule name: {0}  GUID={1}", 
                           ruleDefinitionVersion.getExternalName(), 
                           ruleDefinitionVersion.getDefinition().getGuid());   
            }
            else { 
               setCriteriaArguments(internalNameToRole, ruleDefinitionVersion, ruleConditionDefinitionVersion,
                                       criteriaArguments);
               
               // The break leaves only the inner loop. The outer loop keeps scanning, but the flag
               // can only stay true once it is set. Arguments without values are skipped by the
               // null check.
               boolean votingArg = false;
               for (SearchCriteriaArgument argument : criteriaArguments) {
                  if (argument.getValues() != null) {
                     for (SearchCriteriaArgumentValue subArg : argument.getValues()) {
                        if (subArg.getValue().equals(SpecialFieldArgument.SpecialField.AGE_OF_VOTING.name())) {
                           votingArg = true;
                           break;
                        }
                     }
                  }
               }

               if (votingArg) {
                  // The condition refers to the age of voting, but the voting metadata was not found,
                  // so no voting ID is available and no search criteria arguments are built for it.
                  criteriaArguments.clear();
                  
                  LOG.warn("Voting metadata for rule was not found. Rule name: {0}  GUID={1}", 
                           ruleDefinitionVersion.getExternalName(), 
                           ruleDefinitionVersion.getDefinition().getGuid());   
               }   
            }

         }
         else {
            setCriteriaArguments(internalNameToRole, ruleDefinitionVersion, ruleConditionDefinitionVersion,
                                    criteriaArguments);
         }

         // Runs after either branch above, so a comparison on a CM field also gains a voting-id
         // argument. Its index equals the current argument count: with two arguments already
         // present, the voting id gets index 2.
         if(isCmCondition(ruleConditionByCode, ruleConditionDefinitionVersion)) {
            VotingMetadataDefinitionVersion voting = this._votingDefinitionVersionHelper
                                                                .searchVotingMetadataDefinitionVersion(
                                                                   ruleDefinitionVersion
                                                                      .getParentItemDefinitionVersion(),
                                                                   ruleDefinitionVersion.getDefinition()
                                                                      .getGuid());

            if(voting != null) {
               criteriaArguments.add(createVotingIdSearchCriteria(Long.valueOf(criteriaArguments.size()), voting));
            }
            else {
               LOG.warn("Voting metadata for rule was not found. Rule name: {0}  GUID={1}", ruleDefinitionVersion.getExternalName(), ruleDefinitionVersion.getDefinition().getGuid());               
            }
         }

         // Sorting uses SearchCriteriaArgument's natural ordering, so that position i lines up
         // with the operation's i-th declared argument in the loop below.
         Collections.sort(criteriaArguments);
         RuleOperationArgument[] arguments = ruleConditionByCode.getArguments();

         // Only the first arguments.length entries are retyped. The list must hold at least that
         // many entries, or get(i) throws IndexOutOfBoundsException. For example, if the operation
         // declares two arguments and three entries exist, the third keeps the type it was created
         // with, such as VALUE on a voting-id argument.
         for(int i = 0; i < arguments.length; i++) {
            criteriaArguments.get(i).setArgumentType(RuleArgumentType.getRuleArgumentType(arguments[i])
                                                                        .getName());
         }

         condition.setArguments(criteriaArguments);
         conditions.add(condition);
      }

      return conditions;
   }

   /**
    * Decides the condition's operation and arguments from voting metadata. If the deadline
    * arguments collapse to the single FALSE placeholder, only the placeholder's operator is copied
    * onto the condition and the placeholder itself is not added. The two deadline variants switch
    * to fixed age-of-ticket operation codes and take the five deadline arguments. Other
    * age-of-ticket conditions keep their stored arguments.
    */
   private void parseVotingArguments(Map<String, String> internalNameToRole, RuleDefinitionVersion ruleDefinitionVersion, 
                                                      RuleConditionDefinitionVersion ruleConditionDefinitionVersion, SearchCriteriaCondition condition, 
                                                      List<SearchCriteriaArgument> criteriaArguments, RuleCondition ruleConditionByCode, 
                                                      VotingMetadataDefinitionVersion voting) {
      List<SearchCriteriaArgument> conditionArguments = this.createSearchCriteriaArgumentsForAgeOfTicketCondition(voting, ruleDefinitionVersion);
      
      if(conditionArguments.size() == 1 && conditionArguments.get(0).getName().equals(ReservedFieldName.FALSE.name())) {
         condition.setOperation(conditionArguments.get(0).getOperation());
      }
      else if(ruleConditionByCode instanceof AgeIsGreaterThanOrEqualDeadline) {
         condition.setOperation("ageOfTicketIsGreaterThanOrEqual");
         criteriaArguments.addAll(conditionArguments);
      }
      else if(ruleConditionByCode instanceof AgeIsLessThanDeadline) {
         condition.setOperation("ageOfTicketIsLessThan");
         criteriaArguments.addAll(conditionArguments);
      }
      else {
         setCriteriaArguments(internalNameToRole, ruleDefinitionVersion, ruleConditionDefinitionVersion, criteriaArguments);
      }

      // Appended in every case, with index equal to the count so far. Five deadline arguments at 0
      // to 4 give the voting id index 5, and in the placeholder case it gets index 0.
      criteriaArguments.add(createVotingIdSearchCriteria(Long.valueOf(criteriaArguments.size()), voting));
   }

   /**
    * Appends arguments in two parts. First come either the fixed work-target pair or the converted
    * stored arguments. Then come the nested conditions, converted recursively and wrapped as
    * arguments, so the nesting survives as an argument tree. The recursion stops at conditions
    * with no nested conditions.
    */
   private void setCriteriaArguments(Map<String, String> internalNameToRole, RuleDefinitionVersion ruleDefinitionVersion,
                                     RuleConditionDefinitionVersion ruleConditionDefinitionVersion,
                                     List<SearchCriteriaArgument> criteriaArguments) {
      Set<RuleArgumentDefinitionVersion> ruleArguments = ruleConditionDefinitionVersion
                                                            .findRuleArgumentDefinitionVersions();
      if(checkForWorkTargetItemVirtualFields(ruleArguments)) {
         criteriaArguments.addAll(getSearchCriteriaArgumentsForWorkTargetItem());
      }
      else {
         criteriaArguments.addAll(ruleArgumentsToSearchArguments(ruleArguments, internalNameToRole));
      }

      Set<RuleConditionDefinitionVersion> ruleConditions = ruleConditionDefinitionVersion
                                                              .getRuleConditionDefinitionVersions();
      criteriaArguments.addAll(makeArgumentFromConditionDto(
         ruleConditionsToSearchConditions(ruleConditions, internalNameToRole, ruleDefinitionVersion)));
   }

   /**
    * Each argument takes its index from the stored sequence. Values are set only when the stored
    * argument has any, so an argument without values is left with none set, which the
    * AGE_OF_VOTING scan tolerates.
    */
   private List<SearchCriteriaArgument> ruleArgumentsToSearchArguments(Set<RuleArgumentDefinitionVersion>
                                                                            arguments,
                                                                       Map<String, String> internalNameToRole) {
      List<SearchCriteriaArgument> searchArguments = Lists.newArrayList();

      for(RuleArgumentDefinitionVersion argument : arguments) {
         SearchCriteriaArgument arg = new SearchCriteriaArgument();
         arg.setIndex(argument.getSequence());

         if(!CollectionUtils.isEmpty(argument.getRuleArgumentValueDefinitionVersions())) {
            List<SearchCriteriaArgumentValue> values = ruleArgumentValueToArgumentValue(argument
                                                                                           .getRuleArgumentValueDefinitionVersions(),
                                                                                        internalNameToRole);
            arg.setValues(values);
         }

         searchArguments.add(arg);
      }

      return searchArguments;
   }

   /**
    * Copies each value's sequence and text, then replaces the text with the mapped role name when
    * it matches a field internal name. A field mapped to STATUS becomes "STATUS", and a created-on
    * field becomes AGE_OF_TICKET. A field without a role maps to itself, leaving the text
    * unchanged. A predicate is set only when the stored value has a predicate type.
    */
   private List<SearchCriteriaArgumentValue> ruleArgumentValueToArgumentValue(Set<RuleArgumentValueDefinitionVersion>
                                                                                   ruleArgumentValueDefinitionVersions,
                                                                              Map<String, String>
                                                                                 internalNameToRole) {
      List<SearchCriteriaArgumentValue> searchArgumentValues = Lists.newArrayList();

      for(RuleArgumentValueDefinitionVersion value : ruleArgumentValueDefinitionVersions) {
         SearchCriteriaArgumentValue argument = new SearchCriteriaArgumentValue();
         argument.setIndex(value.getSequence());
         argument.setValue(value.getValue());

         if(internalNameToRole.containsKey(value.getValue())) {
            argument.setValue(internalNameToRole.get(value.getValue()));
         }

         if(value.getPredicateType() != null) {
            argument.setPredicate(value.getPredicateType().getCode());
         }

         searchArgumentValues.add(argument);
      }

      return searchArgumentValues;
   }

   /**
    * Wraps each converted nested condition as an argument. The argument copies the condition's
    * index, name, id, operation, argument type (OPERATION) and its own argument list; no values
    * are set on it.
    */
   private List<SearchCriteriaArgument> makeArgumentFromConditionDto(List<SearchCriteriaCondition> conditions) {
      
      List<SearchCriteriaArgument> args = Lists.newArrayList();
      
      for(SearchCriteriaCondition condition : conditions) {
         SearchCriteriaArgument arg = new SearchCriteriaArgument();
         arg.setIndex(condition.getIndex());
         arg.setArguments(condition.getArguments());
         arg.setName(condition.getName());
         arg.setId(condition.getId());
         arg.setOperation(condition.getOperation());
         arg.setArgumentType(condition.getArgumentType());
         args.add(arg);
      }

      return args;
   }

   /**
    * True only for ComparisonCondition or AgeOfTicketIsEqual operations whose argument at sequence
    * 0 has a value listed in ComparisonCondition.CM_FIELDS. It checks the raw stored values,
    * before role mapping, and returns on the first match.
    */
   private boolean isCmCondition(RuleCondition ruleCondition,
                                 RuleConditionDefinitionVersion ruleConditionDefinitionVersion) {
      if((ruleCondition instanceof ComparisonCondition) || (ruleCondition instanceof AgeOfTicketIsEqual)) {
         Set<RuleArgumentDefinitionVersion> ruleArguments =
                                               ruleConditionDefinitionVersion.findRuleArgumentDefinitionVersions();
         for(RuleArgumentDefinitionVersion ruleArgumentDefinitionVersion : ruleArguments) {
            if(ruleArgumentDefinitionVersion.getSequence() == 0L) {
               Set<RuleArgumentValueDefinitionVersion> values =
                                                          ruleArgumentDefinitionVersion
                                                             .getRuleArgumentValueDefinitionVersions();
               for(RuleArgumentValueDefinitionVersion value : values) {
                  if(ComparisonCondition.CM_FIELDS.contains(value.getValue())) {
                     return true;
                  }
               }
            }
         }
      }

      return false;
   }

   /**
    * Maps every field's internal name to itself unless the field has a role. The created-on role
    * maps to AGE_OF_TICKET, and any other role maps to its enum name. If two fields share an
    * internal name, the one iterated last wins, because put overwrites.
    */
   private Map<String, String> buildInternalNameMap(ItemDefinitionVersion item) {
      Map<String, String> result = Maps.newHashMap();

      for(FieldDefinitionVersion fieldDefVersion : item.findFieldDefinitionVersions()) {
         String key = fieldDefVersion.getInternalName();
         String value = key;

         if(fieldDefVersion.getFieldRole() != null) {
            
            if(fieldDefVersion.getFieldRole().equals(FieldRole.ATTRIBUTE_CREATED_ON)) {
               value = ReservedFieldName.AGE_OF_TICKET.name();
            }
            else {
               value = fieldDefVersion.getFieldRole().name();
            }
         }

         result.put(key, value);
      }

      return result;
   }

   /**
    * With neither deadline days nor hours set, it logs at debug level and returns only the FALSE
    * placeholder. Otherwise it returns five VALUE arguments indexed 0 to 4: the AGE_OF_VOTING
    * marker, days, hours, the literal "0" and the work schedule. For example, days 2, hours null
    * and a blank schedule give AGE_OF_VOTING, "2", "0", "0", "-1".
    */
   private List<SearchCriteriaArgument> createSearchCriteriaArgumentsForAgeOfTicketCondition(VotingMetadataDefinitionVersion voting, RuleDefinitionVersion ruleDefinitionVersion) {
      if(voting.getDeadlineDays() == null && voting.getDeadlineHours() == null) {
         
         LOG.debug("The rule '" + ruleDefinitionVersion.getExternalName() + "' in workspace '" 
                      + voting.getParentItemDefinitionVersion().getContainerDefinitionVersion().getExternalName() 
                      + "' did not execute. Either deadline days or hours must be set for the workflow '" 
                      + voting.getParentWorkflowDefinitionVersion().getName() + "' at state '" 
                      + voting.getApprovalStateName() + "'", new Object[0]);
         
         return Lists.newArrayList(new SearchCriteriaArgument[] {this.createEmptySearchCriteriaArgumentForAgeOfTicketCondition()});
      }
      else {
         // The counter yields indexes 0, 1, 2 and 3 for the first four arguments; it is left at 4
         // for the last one.
         long index = 0L;
         SearchCriteriaArgument[] arguments = new SearchCriteriaArgument[5];
         long firstIndex = index;
         ++index;
         arguments[0] = this.createSearchCriteriaArgumentForAgeOfTicketCondition(Long.valueOf(firstIndex), SpecialFieldArgument.SpecialField.AGE_OF_VOTING.name());
         long secondIndex = index;
         ++index;
         arguments[1] = this.createSearchCriteriaArgumentForAgeOfTicketCondition(Long.valueOf(secondIndex), this.getDeadlineValue(voting.getDeadlineDays()));
         long thirdIndex = index;
         ++index;
         arguments[2] = this.createSearchCriteriaArgumentForAgeOfTicketCondition(Long.valueOf(thirdIndex), this.getDeadlineValue(voting.getDeadlineHours()));
         long fourthIndex = index;
         ++index;
         arguments[3] = this.createSearchCriteriaArgumentForAgeOfTicketCondition(Long.valueOf(fourthIndex), "0");
         arguments[4] = this.createSearchCriteriaArgumentForAgeOfTicketCondition(Long.valueOf(index), this.getWorkScheduleValue(voting.getWorkSchedule()));
         return Lists.newArrayList(arguments);
      }
   }

   /**
    * Builds an IS_EMPTY check on the reserved FALSE field, with no arguments and no index.
    * parseVotingArguments recognises it by the FALSE name when it is the only element and copies
    * its operator onto the condition.
    */
   private SearchCriteriaArgument createEmptySearchCriteriaArgumentForAgeOfTicketCondition() {
      SearchCriteriaArgument argument = new SearchCriteriaArgument();
      argument.setOperation(ConstraintType.IS_EMPTY.getGenericOperator());
      argument.setName(ReservedFieldName.FALSE.name());
      argument.setArgumentType(ArgumentType.FIELD.name());
      argument.setArguments(Collections.emptyList());
      return argument;
   }

   /**
    * A null or blank schedule becomes "-1"; any other text is passed through unchanged.
    */
   private String getWorkScheduleValue(String workSchedule) {
      return StringUtils.isBlank(workSchedule) ? "-1" : workSchedule;
   }

   /**
    * A null deadline part becomes "0", so setting only days or only hours still fills both
    * positions.
    */
   private String getDeadlineValue(Integer value) {
      return value == null ? "0" : value.toString();
   }

   /**
    * Builds one VALUE-typed argument with the given index and a single value at index 0.
    */
   private SearchCriteriaArgument createSearchCriteriaArgumentForAgeOfTicketCondition(Long index, String value) {
      SearchCriteriaArgument argument = new SearchCriteriaArgument();
      argument.setIndex(index);
      argument.setArgumentType(ArgumentType.VALUE.toString());
      SearchCriteriaArgumentValue argumentValue = new SearchCriteriaArgumentValue();
      argumentValue.setIndex(0L);
      argumentValue.setValue(value);
      argument.setValues(Lists.newArrayList(new SearchCriteriaArgumentValue[] {argumentValue}));
      return argument;
   }

   /**
    * Carries the voting definition's id as text under the "votingId" predicate. No value index is
    * set, and the caller supplies the argument index.
    */
   private SearchCriteriaArgument createVotingIdSearchCriteria(Long index, VotingMetadataDefinitionVersion voting) {

      SearchCriteriaArgument argument = new SearchCriteriaArgument();
      argument.setIndex(index);
      SearchCriteriaArgumentValue votingArgument = new SearchCriteriaArgumentValue();
      votingArgument.setPredicate("votingId");
      votingArgument.setValue(voting.getDefinition().getId().toString());
      argument.setValues(Lists.newArrayList(new SearchCriteriaArgumentValue[] {votingArgument}));
      argument.setArgumentType(ArgumentType.VALUE.toString());
      return argument;
   }

   /**
    * Scans every value of every argument for the literal "WORK_TARGET_ELAPSED_TIME", comparing raw
    * stored text before role mapping. A single match anywhere causes all stored arguments to be
    * replaced by the fixed work-target pair.
    */
   private boolean checkForWorkTargetItemVirtualFields(Set<RuleArgumentDefinitionVersion> ruleArguments) {

      for(RuleArgumentDefinitionVersion ruleArgumentDefinitionVersion : ruleArguments) {
         for(RuleArgumentValueDefinitionVersion ruleArgumentValueDefinitionVersion : ruleArgumentDefinitionVersion
                                                                                        .getRuleArgumentValueDefinitionVersions()) {
            if("WORK_TARGET_ELAPSED_TIME".equals(ruleArgumentValueDefinitionVersion.getValue())) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Returns two arguments: index 0 holds the STATUS role name and index 1 holds "pending", each
    * as a value at index 0. No argument type is set here; the typing loop in
    * ruleConditionsToSearchConditions fills it for positions the operation declares.
    */
   private List<SearchCriteriaArgument> getSearchCriteriaArgumentsForWorkTargetItem() {

      List<SearchCriteriaArgument> result = Lists.newArrayList();
      SearchCriteriaArgument statusArgument = new SearchCriteriaArgument();
      statusArgument.setIndex(0L);
      List<SearchCriteriaArgumentValue> statusValues = Lists.newArrayList();
      SearchCriteriaArgumentValue statusValue = new SearchCriteriaArgumentValue();
      statusValue.setIndex(0L);
      statusValue.setValue(FieldRole.STATUS.name());
      statusValues.add(statusValue);
      statusArgument.setValues(statusValues);
      result.add(statusArgument);
      SearchCriteriaArgument pendingArgument = new SearchCriteriaArgument();
      pendingArgument.setIndex(1L);
      List<SearchCriteriaArgumentValue> pendingValues = Lists.newArrayList();
      SearchCriteriaArgumentValue pendingValue = new SearchCriteriaArgumentValue();
      pendingValue.setIndex(0L);
      pendingValue.setValue("pending");
      pendingValues.add(pendingValue);
      pendingArgument.setValues(pendingValues);
      result.add(pendingArgument);
      return result;
   }
   
}
