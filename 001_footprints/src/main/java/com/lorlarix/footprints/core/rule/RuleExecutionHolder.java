package com.lorlarix.footprints.core.rule;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.audittrail.DynamicItemAuditType;
import com.lorlarix.footprints.core.domain.business.QuickTemplateDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleExecutionScope;
import com.lorlarix.footprints.core.domain.business.rule.RuleTrigger;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.Validate;

/**
 * Contains information about what rules have fired
 */
public class RuleExecutionHolder
{
    private static final Log LOG = LogFactory.getLog();

    // Messages grouped by type; the sets keep duplicate messages out.
    private Map<RuleExecutionMessage.Type, Set<RuleExecutionMessage>> _messagesMap = new HashMap<>();

    /**
     * Keeps insertion order and allows duplicates. Null entries are skipped by the single-item add
     * methods.
     */
    private List<UpdatedAggregateDynamicItem> _updatedAggregateDynamicItems = Lists.newArrayList();

    public RuleExecutionHolder()
    {
    }

    public List<UpdatedAggregateDynamicItem> getUpdatedAggregateDynamicItems()
    {
        // Returns the live list, so changes made by callers affect the holder.
        return _updatedAggregateDynamicItems;
    }

    public void setUpdatedAggregateDynamicItems(List<UpdatedAggregateDynamicItem> updatedAggregateDynamicItems)
    {
        // Stores the given list itself rather than a copy. Passing null makes later add calls
        // throw NullPointerException.
        _updatedAggregateDynamicItems = updatedAggregateDynamicItems;
    }

    /**
     * Add updated AggregateDynamicItem to the list of updated by rules AggregateDynamicItems if its not null
     * @param updatedItem UpdatedAggregateDynamicItem
     */
    public void addUpdatedAggregateDynamicItem(UpdatedAggregateDynamicItem updatedItem)
    {
        // A null item is ignored without error.
        if (updatedItem != null)
        {
            _updatedAggregateDynamicItems.add(updatedItem);
        }
    }

    /**
     * Add updated AggregateDynamicItems to the list of updated by rules AggregateDynamicItems if the collection is not empty
     * @param updatedItems Collection of UpdatedAggregateDynamicItem objects
     */
    public void addUpdatedAggregateDynamicItems(Collection<UpdatedAggregateDynamicItem> updatedItems)
    {
        // A null or empty collection is ignored.
        if (CollectionUtils.isNotEmpty(updatedItems))
        {
            _updatedAggregateDynamicItems.addAll(updatedItems);
        }
    }

    /**
     * Create new UpdatedAggregateDynamicItem with provided AggregateDynamicItem and add it to the list of updated by rules AggregateDynamicItems
     * if AggregateDynamicItem is not null
     *
     * @param aggregateDynamicItem AggregateDynamicItem
     * @param ruleScope            applied rule scope
     * @param trigger              triggered by
     */
    public void addUpdatedAggregateDynamicItem(AggregateDynamicItem aggregateDynamicItem, RuleExecutionScope ruleScope, RuleTrigger trigger)
    {
        // Only the item is checked for null. The scope and trigger are stored as given, even when
        // null.
        if (aggregateDynamicItem != null)
        {
            addUpdatedAggregateDynamicItem(new UpdatedAggregateDynamicItem(aggregateDynamicItem, ruleScope, trigger));
        }
    }

    /**
     * Create new UpdatedAggregateDynamicItem with provided AggregateDynamicItem and add it to the list of updated by rules AggregateDynamicItems
     * if AggregateDynamicItem is not null
     *
     * @param aggregateDynamicItem AggregateDynamicItem
     * @param ruleScope            applied rule scope
     * @param trigger              triggered by
     * @param auditType            DynamicItemAuditType
     */
    public void addUpdatedAggregateDynamicItem(AggregateDynamicItem aggregateDynamicItem, RuleExecutionScope ruleScope, RuleTrigger trigger, DynamicItemAuditType auditType)
    {
        if (aggregateDynamicItem != null)
        {
            addUpdatedAggregateDynamicItem(new UpdatedAggregateDynamicItem(aggregateDynamicItem, ruleScope, trigger, auditType));
        }
    }

    /**
     * Create new UpdatedAggregateDynamicItem with provided AggregateDynamicItem and add it to the list of updated by rules AggregateDynamicItems
     * if AggregateDynamicItem is not null
     *
     * @param aggregateDynamicItem     AggregateDynamicItem
     * @param ruleScope                applied rule scope
     * @param trigger                  triggered by
     * @param activeQuickTemplate      QuickTemplateDefinitionVersion
     * @param auditType                DynamicItemAuditType
     */
    public void addUpdatedAggregateDynamicItem(AggregateDynamicItem aggregateDynamicItem, RuleExecutionScope ruleScope, RuleTrigger trigger, QuickTemplateDefinitionVersion activeQuickTemplate, DynamicItemAuditType auditType)
    {
        if (aggregateDynamicItem != null)
        {
            addUpdatedAggregateDynamicItem(new UpdatedAggregateDynamicItem(aggregateDynamicItem, ruleScope, trigger, activeQuickTemplate, auditType));
        }
    }

    /**
     * Create new UpdatedAggregateDynamicItem with provided AggregateDynamicItem and add it to the list of updated by rules AggregateDynamicItems
     * if AggregateDynamicItem is not null
     *
     * @param targetDynamicItem  new AggregateDynamicItem
     * @param originalAggregateDynamicItemId id of the AggregateDynamicItem used as target or creation source
     * @param originalItemDefinitionVersionId id of the ItemDefinitionVersion of initial (target for update or copied) AggregateDynamicItem
     * @param targetItemDefinitionVersionId id of the ItemDefinitionVersion of the target AggregateDynamicItem
     * @param ruleScope           applied rule scope
     * @param ruleTrigger             triggered by
     */
    public void addUpdatedAggregateDynamicItem(AggregateDynamicItem targetDynamicItem, Long originalAggregateDynamicItemId, Long originalItemDefinitionVersionId, Long targetItemDefinitionVersionId, RuleExecutionScope ruleScope, RuleTrigger ruleTrigger)
    {
        if (targetDynamicItem != null)
        {
            addUpdatedAggregateDynamicItem(new UpdatedAggregateDynamicItem(targetDynamicItem, originalAggregateDynamicItemId, originalItemDefinitionVersionId, targetItemDefinitionVersionId, ruleScope, ruleTrigger));
        }
    }

    /**
     * Create new UpdatedAggregateDynamicItem with provided AggregateDynamicItem and add it to the list of updated by rules AggregateDynamicItems
     * if AggregateDynamicItem is not null
     *
     * @param targetDynamicItem  new AggregateDynamicItem
     * @param originalAggregateDynamicItemId id of the AggregateDynamicItem used as target or creation source
     * @param originalItemDefinitionVersionId id of the ItemDefinitionVersion of initial (target for update or copied) AggregateDynamicItem
     * @param targetItemDefinitionVersionId id of the ItemDefinitionVersion of the target AggregateDynamicItem
     * @param ruleScope           applied rule scope
     * @param ruleTrigger             triggered by
     * @param auditType DynamicItemAuditType
     */
    public void addUpdatedAggregateDynamicItem(AggregateDynamicItem targetDynamicItem, Long originalAggregateDynamicItemId, Long originalItemDefinitionVersionId, Long targetItemDefinitionVersionId, RuleExecutionScope ruleScope, RuleTrigger ruleTrigger, DynamicItemAuditType auditType)
    {
        if (targetDynamicItem != null)
        {
            addUpdatedAggregateDynamicItem(new UpdatedAggregateDynamicItem(targetDynamicItem, originalAggregateDynamicItemId, originalItemDefinitionVersionId, targetItemDefinitionVersionId, ruleScope, ruleTrigger, auditType));
        }
    }

    /**
     * Create new UpdatedAggregateDynamicItem with provided AggregateDynamicItem and add it to the list of updated by rules AggregateDynamicItems
     * if AggregateDynamicItem is not null
     *
     * @param targetDynamicItem  new AggregateDynamicItem
     * @param originalAggregateDynamicItemId id of the AggregateDynamicItem used as target or creation source
     * @param originalItemDefinitionVersionId id of the ItemDefinitionVersion of initial (target for update or copied) AggregateDynamicItem
     * @param targetItemDefinitionVersionId id of the ItemDefinitionVersion of the target AggregateDynamicItem
     * @param ruleScope           applied rule scope
     * @param ruleTrigger             triggered by
     * @param onBehalfUserId id of the FpsUser object whom the item is indirectly created or modified on their behalf
     * @param auditType DynamicItemAuditType
     */
    public void addUpdatedAggregateDynamicItem(AggregateDynamicItem targetDynamicItem, Long originalAggregateDynamicItemId, Long originalItemDefinitionVersionId, Long targetItemDefinitionVersionId, RuleExecutionScope ruleScope, RuleTrigger ruleTrigger, Long onBehalfUserId, DynamicItemAuditType auditType)
    {
        if (targetDynamicItem != null)
        {
            addUpdatedAggregateDynamicItem(new UpdatedAggregateDynamicItem(targetDynamicItem, originalAggregateDynamicItemId, originalItemDefinitionVersionId, targetItemDefinitionVersionId, ruleScope, ruleTrigger, onBehalfUserId, auditType));
        }
    }

    /**
     * Create new UpdatedAggregateDynamicItem from each provided AggregateDynamicItem and add them to the list of updated by rules AggregateDynamicItems
     *
     * @param aggregateDynamicItems child AggregateDynamicItems
     * @param ruleScope            applied rule scope
     * @param trigger              triggered by
     */
    public void addUpdatedAggregateDynamicItems(Collection<AggregateDynamicItem> aggregateDynamicItems, RuleExecutionScope ruleScope, RuleTrigger trigger)
    {
        // The collection must not be null. Elements are wrapped without the null check that the
        // single-item overloads apply.
        for (AggregateDynamicItem aggregateDynamicItem : aggregateDynamicItems)
        {
            addUpdatedAggregateDynamicItem(new UpdatedAggregateDynamicItem(aggregateDynamicItem, ruleScope, trigger));
        }
    }

    /**
     * Get all rule messages stored in the holder
     *
     * @return Collections of rule messages
     */
    public Set<RuleExecutionMessage> getMessages()
    {
        // A new set is built on each call, so changes to it do not reach the holder. Its iteration
        // order is not defined.
        Set<RuleExecutionMessage> messagesAll = new HashSet<>();

        Collection<Set<RuleExecutionMessage>> allMessages = _messagesMap.values();
        for (Collection<RuleExecutionMessage> messages : allMessages)
        {
            messagesAll.addAll(messages);
        }

        return messagesAll;
    }

    /**
     * Get all rule messages stored in the holder by type
     *
     * @return Collections of rule messages
     */
    public Set<RuleExecutionMessage> getMessagesByType(RuleExecutionMessage.Type type)
    {
        // A null type throws NullPointerException.
        Validate.notNull(type);

        Set<RuleExecutionMessage> messages = _messagesMap.get(type);
        if (messages == null)
        {
            // The empty set is immutable. When messages of this type exist, the live internal set
            // is returned instead.
            return Collections.emptySet();
        }

        return messages;
    }

    /**
     * Returns true if any message of any type has exactly this code. A null code gives false. Each
     * call rebuilds the full message set.
     */
    public boolean contains(String messageCode)
    {
        if (messageCode == null)
        {
            return false;
        }

        for (RuleExecutionMessage message : getMessages())
        {
            if (messageCode.equals(message.getMessageCode()))
            {
                return true;
            }
        }

        return false;
    }

    public void addMessage(RuleExecutionMessage message)
    {
        // Both the message and its type are required, because the type is the map key.
        Validate.notNull(message);
        Validate.notNull(message.getMessageType());

        Set<RuleExecutionMessage> messages = _messagesMap.get(message.getMessageType());
        if (messages == null)
        {
            // The set for a type is created the first time a message of that type arrives.
            messages = new HashSet<>();
            _messagesMap.put(message.getMessageType(), messages);
        }

        messages.add(message);
    }

    /**
     * Dump rules messages in the holder to the Log
     */
    public void dumpToLog()
    {
        // Output is produced only at debug level. Message order follows set iteration and is not
        // fixed.
        if (LOG.isDebugEnabled())
        {
            LOG.debug("** Rules messages ***********");
            for (RuleExecutionMessage message : getMessages())
            {
                LOG.debug(message.toString());
            }
            LOG.debug("*****************************");
        }
    }
}
