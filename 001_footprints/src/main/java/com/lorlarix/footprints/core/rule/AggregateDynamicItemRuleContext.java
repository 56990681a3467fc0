/*
 * Carries the state that rules read and write during one trigger run for an aggregate dynamic
 * item: the new and previous item, their map views, linked items and definitions, and the user and
 * quick template ids. Instances come from the full constructor, from build, or from the empty
 * constructor followed by setters. It also holds working state shared by the rules of the run: a
 * recalculation flag, activation counters that create entries on first lookup, scratch data,
 * delayed rule flow groups keyed by definition id, and a state-changed flag. Trigger types are
 * derived lazily from the trigger set and cached.
 */
package com.lorlarix.footprints.core.rule;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.RelationshipDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleTrigger;
import com.lorlarix.footprints.core.domain.business.rule.RuleTriggerType;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Factory;
import org.apache.commons.collections4.map.LazyMap;
import org.joda.time.DateTime;

/**
 * Facade for Aggregate Rule Context. Instance of this object is populated for each trigger call.
 * For calls to other entities than AggregateDynamicItem this object is partially populated.
 */
@SuppressWarnings("squid:S00107")
public class AggregateDynamicItemRuleContext
{
    /**
     * The item after the change and the one before it. The previous item may be null, and in that
     * case build leaves the cached updated-on value null.
     */
    private AggregateDynamicItem _newDynamicItem;
    private AggregateDynamicItem _prevDynamicItem;
    /**
     * Map views of the new and previous items; the getters return them typed as Map<String,
     * Object>, so rules can read fields by name.
     */
    private MapAccessibleAggregateDynamicItem _newMapAccessibleAggregateDynamicItem;
    private MapAccessibleAggregateDynamicItem _prevMapAccessibleAggregateDynamicItem;

    /**
     * Linked items, or null when none were supplied; validateForLinks reports exactly whether this
     * is non-null.
     */
    private Collection<AggregateDynamicItem> _allLinkedDynamicItem;
    private Map<RelationshipDefinitionVersion, Collection<ItemDefinitionVersion>> _associatedItemVersions;
    private RuleConditionExtension _ruleConditionExtension;
    private ItemDefinitionVersion _itemDefinitionVersion;
    /**
     * Final and changed in place: callers get the same AtomicBoolean and set it, so every holder
     * of the context sees the change.
     */
    private final AtomicBoolean _isRecalcNeeded = new AtomicBoolean(false);
    /**
     * Starts as an empty mutable set so callers can add to it without a null check;
     * setLockedWorkflowFields replaces it outright.
     */
    private Set<String> _lockedWorkflowFields = Sets.newHashSet();
    private Long _linkId;
    private Long _linkSide;
    /**
     * Defaults to true, so a context made with the empty constructor claims a previous version
     * until setPrevVersionAvailable(false) is called.
     */
    private boolean _isPreviousVersionAvailable = true;
    /**
     * Also defaults to true; nothing in this class turns it off, so the caller must call
     * setIsThisTheFirstCycle(false) for later cycles.
     */
    private boolean _isThisTheFirstCycle = true;
    private boolean _processingOfUpdatedOrCreatedItems;
    private Long _applicationUserId;
    /**
     * Goes from false to true only through markStateChanged; there is no reset.
     */
    private boolean _isStateChanged;
    /**
     * Source for _ruleTriggerTypes, which is computed from it on first use and then kept.
     */
    private Set<RuleTrigger> _triggers;
    private Long _quickTemplateId;
    private ItemDefinitionVersion _linkedItemDefinitionVersion;
    private RuleExecutionHolder _executionHolder;
    private Set<RuleTriggerType> _ruleTriggerTypes;
    /**
     * Maps a definition id to the rule flow group names postponed for it; it is touched only
     * inside the two synchronized methods at the end of the class.
     */
    private Map<Long, Set<String>> _delayedRulesMap = new HashMap<Long, Set<String>>();
    /**
     * Activation counters keyed by any object. Through LazyMap, a get on a missing key creates an
     * AtomicInteger of zero, stores it and returns it. For example, get(key).incrementAndGet() on
     * a fresh key gives 1 with no prior put.
     */
    private final Map<Object, AtomicInteger> _rulesUserBasedActivationCounters = LazyMap.lazyMap(Maps.<Object, AtomicInteger> newHashMap(), new Factory()
    {
        @Override
        public Object create()
        {
            return new AtomicInteger();
        }
    });
    /**
     * Same lazy counter scheme as above, but keyed by string; the factory runs once for each new
     * key.
     */
    private final Map<String, AtomicInteger> _rulesActivationCounters = LazyMap.lazyMap(Maps.<String, AtomicInteger> newHashMap(), new Factory()
    {
        @Override
        public Object create()
        {
            return new AtomicInteger();
        }
    });
    /**
     * Scratch space shared between the rules of one run; entries stay until the context itself is
     * dropped.
     */
    private final Map<String, Object> _ruleTemporaryData = Maps.newHashMap();
    /**
     * The previous item's updated-on value, read when the context is built, so it stays available
     * even if the previous item changes later.
     */
    private DateTime _prevDynamicItemUpdatedOnValue;
    private AggregateDynamicItem _linkedItem;
    private MapAccessibleAggregateDynamicItem _linkedItemMapAccessibleAggregateDynamicItem;

    public DateTime getPrevDynamicItemUpdatedOnValue()
    {
        return _prevDynamicItemUpdatedOnValue;
    }

    /**
     * Leaves all inputs null and the flags at their defaults; fill them in through the setters
     * before use, and call setTriggers before any trigger-type query.
     */
    public AggregateDynamicItemRuleContext()
    {

    }

    /**
     * Creates a context populated with the given values.
     */
    public AggregateDynamicItemRuleContext(AggregateDynamicItem newDynamicItem, AggregateDynamicItem prevDynamicItem, Collection<AggregateDynamicItem> allLinkedDynamicItem,
                                           Map<RelationshipDefinitionVersion, Collection<ItemDefinitionVersion>> associatedItemVersions,
                                           RuleConditionExtension ruleConditionExtension, ItemDefinitionVersion itemDefinitionVersion,
                                           boolean isPreviousVersionAvailable, Long quicktemplateId, DateTime prevDynamicItemUpdatedOnValue, Long applicationUserId)
    {
        // Plain assignments with no null checks or copying, so the collections and maps passed in
        // are kept as the same objects.
        _newDynamicItem = newDynamicItem;
        _prevDynamicItem = prevDynamicItem;
        _allLinkedDynamicItem = allLinkedDynamicItem;
        _associatedItemVersions = associatedItemVersions;
        _ruleConditionExtension = ruleConditionExtension;
        _itemDefinitionVersion = itemDefinitionVersion;
        _isPreviousVersionAvailable = isPreviousVersionAvailable;
        _quickTemplateId = quicktemplateId;
        _prevDynamicItemUpdatedOnValue = prevDynamicItemUpdatedOnValue;
        _applicationUserId = applicationUserId;
    }

    public AggregateDynamicItem getNewDynamicItem()
    {
        return _newDynamicItem;
    }

    public void setNewDynamicItem(final AggregateDynamicItem newDynamicItem)
    {
        _newDynamicItem = newDynamicItem;
    }

    public AggregateDynamicItem getPrevDynamicItem()
    {
        return _prevDynamicItem;
    }

    public void setPrevDynamicItem(final AggregateDynamicItem prevDynamicItem)
    {
        _prevDynamicItem = prevDynamicItem;
    }

    /**
     * Sets whether a previous version of the item is available.
     * @param available true to indicate there is previous version of item
     */
    public void setPrevVersionAvailable(boolean available)
    {
        _isPreviousVersionAvailable = available;
    }

    public Collection<AggregateDynamicItem> getAllLinkedDynamicItem()
    {
        return _allLinkedDynamicItem;
    }

    public void setAllLinkedDynamicItem(final Collection<AggregateDynamicItem> allLinkedDynamicItem)
    {
        _allLinkedDynamicItem = allLinkedDynamicItem;
    }

    public Map<RelationshipDefinitionVersion, Collection<ItemDefinitionVersion>> getAssociatedItemVersions()
    {
        return _associatedItemVersions;
    }

    public void setAssociatedItemVersions(final Map<RelationshipDefinitionVersion, Collection<ItemDefinitionVersion>> associatedItemVersions)
    {
        _associatedItemVersions = associatedItemVersions;
    }

    public RuleConditionExtension getRuleConditionExtension()
    {
        return _ruleConditionExtension;
    }

    public void setRuleConditionExtension(final RuleConditionExtension ruleConditionExtension)
    {
        this._ruleConditionExtension = ruleConditionExtension;
    }

    /**
     * Returns the field typed as a Map, which compiles because MapAccessibleAggregateDynamicItem
     * is itself a Map<String, Object>; null until the setter is called.
     */
    public Map<String, Object> getNewMapAccessibleAggregateDynamicItem()
    {
        return _newMapAccessibleAggregateDynamicItem;
    }

    public void setNewMapAccessibleAggregateDynamicItem(final MapAccessibleAggregateDynamicItem newMapAccessibleAggregateDynamicItem)
    {
        _newMapAccessibleAggregateDynamicItem = newMapAccessibleAggregateDynamicItem;
    }

    public Map<String, Object> getPrevMapAccessibleAggregateDynamicItem()
    {
        return _prevMapAccessibleAggregateDynamicItem;
    }

    public void setPrevMapAccessibleAggregateDynamicItem(final MapAccessibleAggregateDynamicItem prevMapAccessibleAggregateDynamicItem)
    {
        _prevMapAccessibleAggregateDynamicItem = prevMapAccessibleAggregateDynamicItem;
    }

    /**
     * Returns the live lazy map, not a copy, so lookups through it add entries.
     */
    public Map<Object, AtomicInteger> getUserBasedRulesActivationCounters()
    {
        return _rulesUserBasedActivationCounters;
    }

    public Map<String, AtomicInteger> getActivationCounters()
    {
        return _rulesActivationCounters;
    }

    public ItemDefinitionVersion getItemDefinitionVersion()
    {
        return _itemDefinitionVersion;
    }

    public void setItemDefinitionVersion(final ItemDefinitionVersion itemDefinitionVersion)
    {
        _itemDefinitionVersion = itemDefinitionVersion;
    }

    public Long getLinkId()
    {
        return _linkId;
    }

    public void setLinkId(Long linkId)
    {
        _linkId = linkId;
    }

    public Long getLinkSide()
    {
        return _linkSide;
    }

    public void setLinkSide(Long linkSide)
    {
        _linkSide = linkSide;
    }

    public boolean validateForLinks()
    {
        // True for an empty collection too; only a null collection counts as having no links.
        return getAllLinkedDynamicItem() != null;
    }

    /**
     * @return true if previous version of item is available (not null)
     */
    public boolean prevVersionAvailable()
    {
        return _isPreviousVersionAvailable;
    }

    /**
     * Hands out the shared flag itself; callers read and set it directly instead of through a
     * setter.
     */
    public AtomicBoolean getIsRecalcNeeded()
    {
        return _isRecalcNeeded;
    }

    /**
     * Returns the live map, so a value written by one rule is visible to the rules that run after
     * it.
     */
    public Map<String, Object> getRuleTemporaryData()
    {
        return _ruleTemporaryData;
    }

    public boolean getIsThisTheFirstCycle()
    {
        return _isThisTheFirstCycle;
    }

    public void setIsThisTheFirstCycle(boolean isThisIsTheFirstCycle)
    {
        _isThisTheFirstCycle = isThisIsTheFirstCycle;
    }

    public Set<String> getLockedWorkflowFields()
    {
        return _lockedWorkflowFields;
    }

    public void setLockedWorkflowFields(Set<String> lockedWorkflowFields)
    {
        _lockedWorkflowFields = lockedWorkflowFields;
    }

    public boolean getProcessingOfUpdatedOrCreatedItems()
    {
        return _processingOfUpdatedOrCreatedItems;
    }

    public void setProcessingOfUpdatedOrCreatedItems(boolean processingOfUpdatedOrCreatedItems)
    {
        this._processingOfUpdatedOrCreatedItems = processingOfUpdatedOrCreatedItems;
    }

    public Long getApplicationUserId()
    {
        return _applicationUserId;
    }

    public void setApplicationUserId(Long applicationUserId)
    {
        _applicationUserId = applicationUserId;
    }

    public Long getQuickTemplateId()
    {
        return _quickTemplateId;
    }

    public void setQuickTemplateId(Long quickTemplateId)
    {
        this._quickTemplateId = quickTemplateId;
    }

    public boolean isStateChanged()
    {
        return _isStateChanged;
    }

    /**
     * One-way switch read by isStateChanged; calling it again has no further effect.
     */
    public void markStateChanged()
    {
        _isStateChanged = true;
    }

    public Set<RuleTrigger> getTriggers()
    {
        return _triggers;
    }

    /**
     * Collect all rule trigger types from within the rule trigger set.
     * @return set of rule trigger type
     */
    public Set<RuleTriggerType> getRuleTriggerTypes()
    {
        // Computed only once, so a later setTriggers call does not refresh the stored set.
        // _triggers must be non-null here, or the loop throws NullPointerException.
        if (_ruleTriggerTypes == null)
        {
            _ruleTriggerTypes = new HashSet<RuleTriggerType>();

            for (RuleTrigger trigger : _triggers)
            {
                // Types from all triggers merge into one set, so a type named by two triggers
                // appears once.
                _ruleTriggerTypes.addAll(Arrays.asList(trigger.getTriggerTypes()));
            }
        }

        return _ruleTriggerTypes;
    }

    /**
     * Check if context is for plain item rule chain
     * @return value of plain item rule chain
     */
    public boolean isPlainItemRuleChain()
    {
        // For example, types {ITEM} give true, while {ITEM, STATE} or {WORKFLOW} give false. ITEM
        // must be present and none of STATE, TRANSITION, WORKFLOW or GROUP_OF_STATES may be.
        Set<RuleTriggerType> triggerTypes = getRuleTriggerTypes();

        return triggerTypes.contains(RuleTriggerType.ITEM) && !triggerTypes.contains(RuleTriggerType.STATE) && !triggerTypes.contains(RuleTriggerType.TRANSITION)
                        && !triggerTypes.contains(RuleTriggerType.WORKFLOW) && !triggerTypes.contains(RuleTriggerType.GROUP_OF_STATES);
    }

    public void setTriggers(Set<RuleTrigger> triggers)
    {
        _triggers = triggers;
    }

    /**
     * Check if at least one definition triggers are in trigger list
     * @param triggers trigger list
     * @return boolean value
     */
    public boolean triggerExist(List<RuleTrigger> triggers)
    {
        // A context with no trigger set matches nothing, even when the given list is empty.
        if (_triggers == null)
        {
            return false;
        }

        // True when at least one element of the list equals one of the context's triggers; an
        // empty list gives false.
        return CollectionUtils.containsAny(_triggers, triggers);
    }

    public ItemDefinitionVersion getLinkedItemDefinitionVersion()
    {
        return _linkedItemDefinitionVersion;
    }

    public void setLinkedItemDefinitionVersion(ItemDefinitionVersion definitionVersion)
    {
        _linkedItemDefinitionVersion = definitionVersion;
    }

    public RuleExecutionHolder getRuleExecutionHolder()
    {
        return _executionHolder;
    }

    public void setRuleExecutionHolder(RuleExecutionHolder executionHolder)
    {
        _executionHolder = executionHolder;
    }

    public AggregateDynamicItem getLinkedItem()
    {
        return _linkedItem;
    }

    public void setLinkedItem(AggregateDynamicItem linkedItem)
    {
        _linkedItem = linkedItem;
    }

    public Map<String, Object> getLinkedItemMapAccessibleAggregateDynamicItem()
    {
        return _linkedItemMapAccessibleAggregateDynamicItem;
    }

    public void setLinkedItemMapAccessibleAggregateDynamicItem(MapAccessibleAggregateDynamicItem mapAccessibleAggregateDynamicItem)
    {
        _linkedItemMapAccessibleAggregateDynamicItem = mapAccessibleAggregateDynamicItem;
    }

    /**
     * Same as the full constructor, except that it derives the previous item's updated-on value
     * itself instead of taking it as an argument.
     */
    public static AggregateDynamicItemRuleContext build(AggregateDynamicItem newDynamicItem, AggregateDynamicItem prevDynamicItem, Collection<AggregateDynamicItem> allLinkedDynamicItem,
                                                               Map<RelationshipDefinitionVersion, Collection<ItemDefinitionVersion>> associatedItemVersions,
                                                               RuleConditionExtension ruleConditionExtension, ItemDefinitionVersion itemDefinitionVersion,
                                                               boolean isPreviousVersionAvailable, Long quickTemplateId, Long applicationUserId)
    {
        // Stays null when there is no previous item, so the context then reports no updated-on
        // value.
        DateTime prevDynamicItemUpdatedOnValue = null;
        // Cache prev dynamic item updated on value.
        if (prevDynamicItem != null)
        {
            prevDynamicItemUpdatedOnValue = getPrevDynamicItemUpdatedOnValue(prevDynamicItem, itemDefinitionVersion);
        }

        return new AggregateDynamicItemRuleContext(newDynamicItem, prevDynamicItem, allLinkedDynamicItem,
                                                        associatedItemVersions,
                                                        ruleConditionExtension, itemDefinitionVersion,
                                                        isPreviousVersionAvailable, quickTemplateId, prevDynamicItemUpdatedOnValue, applicationUserId);
    }

    /**
     * Returns null when there is no definition or the definition has no field in the updated-on
     * role; otherwise it reads that field by name from the previous item.
     */
    private static DateTime getPrevDynamicItemUpdatedOnValue(AggregateDynamicItem prevDynamicItem, ItemDefinitionVersion itemDefinitionVersion)
    {
        if (itemDefinitionVersion == null)
        {
            return null;
        }

        FieldDefinitionVersion updatedOnFieldDefinitionVersion = itemDefinitionVersion.findFieldByFieldRole(FieldRole.ATTRIBUTE_UPDATED_ON);

        if (updatedOnFieldDefinitionVersion == null)
        {
            return null;
        }

        // The cast throws ClassCastException if the field holds something other than a DateTime; a
        // null field value passes through as null.
        return (DateTime) prevDynamicItem.getDynamicFieldValue(updatedOnFieldDefinitionVersion.getName());
    }

    /**
     * Store a delayed rule flow group for the given definition.
     * @param definitionId the id of the definition fo the item executed by the rule
     * @param ruleFlowGroup the ruleFlowGroup of the rule.
     */
    public synchronized void putDelayedRuleIntoContext(Long definitionId, String ruleFlowGroup)
    {
        // The first group for a definition creates its set and later groups join it; a repeated
        // group name is stored once.
        if (!_delayedRulesMap.containsKey(definitionId))
        {
            _delayedRulesMap.put(definitionId, new HashSet<String>());
        }

        _delayedRulesMap.get(definitionId).add(ruleFlowGroup);
    }

    /**
     * Get and remove the delayed rules stored for the definition
     * @param definitionId the id of the definition fo the item executed by the rule
     * @return delayed ruleFlowGroup names for the specific definition.
     */
    public synchronized Set<String> getDelayedRuleFromContext(Long definitionId)
    {
        // Removing the entry makes this a one-time read: a second call for the same id returns an
        // empty set until new groups are put.
        Set<String> ruleFlowGroups = _delayedRulesMap.remove(definitionId);

        if (ruleFlowGroups == null)
        {
            // Collections.emptySet is immutable, so callers must not add to the result when
            // nothing was stored.
            ruleFlowGroups = Collections.emptySet();
        }

        return ruleFlowGroups;
    }
}
