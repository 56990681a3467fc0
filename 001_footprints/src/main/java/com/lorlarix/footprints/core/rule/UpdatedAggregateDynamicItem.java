/*
 * Carries one dynamic item into rule execution together with the context the rules need: scope,
 * trigger, audit type, active quick template, acting user, link details and, for copy or move, the
 * source item and the source and target definition versions. Most constructors chain down to one
 * of two checked constructors, which hold the rule that ON_COPY, ON_COPY_MOVE and ON_MOVE may only
 * be used with all three source ids present. Fields the chosen constructor does not cover stay
 * null, or false for the new-link flag, until their setters are called. Setters and the
 * no-argument constructor perform no checks.
 */
package com.lorlarix.footprints.core.rule;

import com.lorlarix.footprints.core.dataaccess.dynamicitem.AggregateDynamicItemErrorCode;
import com.lorlarix.footprints.core.dataaccess.dynamicitem.AggregateDynamicItemException;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.audittrail.DynamicItemAuditType;
import com.lorlarix.footprints.core.domain.business.QuickTemplateDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleExecutionScope;
import com.lorlarix.footprints.core.domain.business.rule.RuleTrigger;

public class UpdatedAggregateDynamicItem {

    private AggregateDynamicItem _aggregateDynamicItem;
    /**
     * Set only through its setter. No constructor fills it, so it stays null unless a caller
     * stores the earlier state of the item.
     */
    private AggregateDynamicItem _originalAggregateDynamicItem;
    /**
     * The source item id and the two definition version ids are filled only by the source-data
     * constructors or their setters. For a copy or move trigger, those constructors require all
     * three to be non-null.
     */
    private Long _sourceAggregateDynamicItemId;
    private Long _sourceItemDefinitionVersionId;
    private Long _targetItemDefinitionVersionId;

    private RuleExecutionScope _ruleScope;
    private RuleTrigger _ruleTrigger;
    private DynamicItemAuditType _auditType;
    private QuickTemplateDefinitionVersion _activeQuickTemplate;
    /**
     * Filled only by the eight-argument source-data constructor or its setter.
     */
    private Long _onBehalfOfUserId;

    
    /**
     * Link type and side are filled by the link constructors. Those still pass through the
     * three-argument constructor, so a link cannot be built with a copy or move trigger.
     */
    private Long _linkTypeId;
    private Long _linkSideId;
    /**
     * Stays false unless the six-argument link constructor or the setter sets it.
     */
    private boolean _isNewlyCreatedItemForLink;
    /**
     * No constructor sets this; only its setter fills it.
     */
    private AggregateDynamicItem _linkedItem;

    
    public boolean getIsNewlyCreatedItemForLink() {
        return _isNewlyCreatedItemForLink;
    }

    public void setIsNewlyCreatedItemForLink(boolean isNewlyCreatedItemForLink) {
        _isNewlyCreatedItemForLink = isNewlyCreatedItemForLink;
    }

    public QuickTemplateDefinitionVersion getActiveQuickTemplate() {
        return _activeQuickTemplate;
    }
    
    public void setActiveQuickTemplate(QuickTemplateDefinitionVersion activeQuickTemplate) {
        _activeQuickTemplate = activeQuickTemplate;
    }

    public Long getLinkTypeId() {
        return _linkTypeId;
    }
    
    public void setLinkTypeId(Long linkTypeId) {
        _linkTypeId = linkTypeId;
    }
    
    public Long getLinkSideId() {
        return _linkSideId;
    }
    
    public void setLinkSideId(Long linkSideId) {
        _linkSideId = linkSideId;
    }

    public Long getOnBehalfOfUserId() {
        return _onBehalfOfUserId;
    }
    
    public void setOnBehalfOfUserId(Long onBehalfOfUserId) {
        _onBehalfOfUserId = onBehalfOfUserId;
    }
    
    public Long getSourceAggregateDynamicItemId() {
        return _sourceAggregateDynamicItemId;
    }
    
    public void setSourceAggregateDynamicItemId(Long sourceAggregateDynamicItemId) {
        _sourceAggregateDynamicItemId = sourceAggregateDynamicItemId;
    }

    public Long getSourceItemDefinitionVersionId() {
        return _sourceItemDefinitionVersionId;
    }
    
    public void setSourceItemDefinitionVersionId(Long sourceItemDefinitionVersionId) {
        _sourceItemDefinitionVersionId = sourceItemDefinitionVersionId;
    }

    public Long getTargetItemDefinitionVersionId() {
        return _targetItemDefinitionVersionId;
    }
    
    public void setTargetItemDefinitionVersionId(Long targetItemDefinitionVersionId) {
        _targetItemDefinitionVersionId = targetItemDefinitionVersionId;
    }
    
    public AggregateDynamicItem getAggregateDynamicItem() {
        return _aggregateDynamicItem;
    }

    public void setAggregateDynamicItem(AggregateDynamicItem aggregateDynamicItem) {
        _aggregateDynamicItem = aggregateDynamicItem;
    }

    public void setOriginalAggregateDynamicItem(AggregateDynamicItem aggregateDynamicItem) {
        _originalAggregateDynamicItem = aggregateDynamicItem;
    }

    public AggregateDynamicItem getOriginalAggregateDynamicItem() {
        return _originalAggregateDynamicItem;
    }

    public RuleExecutionScope getRuleScope() {
        return _ruleScope;
    }

    public void setRuleScope(RuleExecutionScope ruleScope) {
        _ruleScope = ruleScope;
    }

    public RuleTrigger getRuleTrigger() {
        return _ruleTrigger;
    }

    /**
     * Unlike the constructors, this stores any trigger, including a copy or move trigger when no
     * source ids are present.
     */
    public void setRuleTrigger(RuleTrigger ruleTrigger) {
        _ruleTrigger = ruleTrigger;
    }

    public DynamicItemAuditType getAuditType() {
        return _auditType;
    }

    public void setAuditType(DynamicItemAuditType auditType) {
        _auditType = auditType;
    }

    public AggregateDynamicItem getLinkedItem() {
        return _linkedItem;
    }

    public void setLinkedItem(AggregateDynamicItem linkedItem) {
        this._linkedItem = linkedItem;
    }

    /**
     * Base constructor for triggers that need no source data. It has no way to take the source
     * ids, so ON_COPY, ON_COPY_MOVE and ON_MOVE are always rejected here. The trigger must not be
     * null, because ruleTrigger.equals is called on it before anything is stored.
     */
    public UpdatedAggregateDynamicItem(AggregateDynamicItem aggregateDynamicItem,
                                       RuleExecutionScope ruleScope,
                                       RuleTrigger ruleTrigger) {
        if (ruleTrigger.equals(RuleTrigger.ON_COPY)
                || ruleTrigger.equals(RuleTrigger.ON_COPY_MOVE)
                || ruleTrigger.equals(RuleTrigger.ON_MOVE)) {
            // The trigger name is the message argument: building with ON_MOVE throws
            // SOURCE_DATA_NOT_SET with an argument array holding "ON_MOVE".
            throw new AggregateDynamicItemException(
                    AggregateDynamicItemErrorCode.SOURCE_DATA_NOT_SET,
                    new String[]{ruleTrigger.name()});
        } else {
            _aggregateDynamicItem = aggregateDynamicItem;
            _ruleScope = ruleScope;
            _ruleTrigger = ruleTrigger;
        }
    }

    /**
     * Runs the base trigger check first, then adds the audit type.
     */
    public UpdatedAggregateDynamicItem(AggregateDynamicItem aggregateDynamicItem,
                                       RuleExecutionScope ruleScope,
                                       RuleTrigger ruleTrigger,
                                       DynamicItemAuditType auditType) {
        this(aggregateDynamicItem, ruleScope, ruleTrigger);
        _auditType = auditType; 
    }

    /**
     * Passing null literals for both last arguments matches this constructor and the link
     * constructor taking two Long ids equally, so such a call needs casts to compile.
     */
    public UpdatedAggregateDynamicItem(AggregateDynamicItem aggregateDynamicItem,
                                       RuleExecutionScope ruleScope,
                                       RuleTrigger ruleTrigger,
                                       QuickTemplateDefinitionVersion activeQuickTemplate,
                                       DynamicItemAuditType auditType) {
        this(aggregateDynamicItem, ruleScope, ruleTrigger, auditType);
        _activeQuickTemplate = activeQuickTemplate;
    }

    public UpdatedAggregateDynamicItem(AggregateDynamicItem aggregateDynamicItem,
                                       RuleExecutionScope ruleScope,
                                       RuleTrigger ruleTrigger,
                                       Long linkTypeId,
                                       Long linkSideId) {
        this(aggregateDynamicItem, ruleScope, ruleTrigger);
        _linkTypeId = linkTypeId;
        _linkSideId = linkSideId;
    }

    /**
     * Reaches the base constructor through the five-argument link constructor, so the same trigger
     * check runs before the flag is stored.
     */
    public UpdatedAggregateDynamicItem(AggregateDynamicItem aggregateDynamicItem,
                                       RuleExecutionScope ruleScope,
                                       RuleTrigger ruleTrigger,
                                       Long linkTypeId,
                                       Long linkSideId,
                                       boolean isNewLink) {
        this(aggregateDynamicItem, ruleScope, ruleTrigger, linkTypeId, linkSideId);
        this._isNewlyCreatedItemForLink = isNewLink;
    }
    
    /**
     * Checked constructor for source data. The trigger check runs only when at least one of the
     * three ids is null. For example, ON_COPY with ids 5, 7 and 9 is accepted. ON_COPY with the
     * target id null throws SOURCE_DATA_NOT_SET. Any other trigger is stored with whatever ids
     * were given, nulls included. A null trigger throws a NullPointerException only when some id
     * is null, since otherwise the trigger is never examined.
     */
    public UpdatedAggregateDynamicItem(AggregateDynamicItem aggregateDynamicItem,
                                       Long sourceAggregateDynamicItemId,
                                       Long sourceItemDefinitionVersionId,
                                       Long targetItemDefinitionVersionId,
                                       RuleExecutionScope ruleScope,
                                       RuleTrigger ruleTrigger) {
        if (sourceAggregateDynamicItemId == null
                || sourceItemDefinitionVersionId == null
                || targetItemDefinitionVersionId == null) {
            if (ruleTrigger.equals(RuleTrigger.ON_COPY)
                    || ruleTrigger.equals(RuleTrigger.ON_COPY_MOVE)
                    || ruleTrigger.equals(RuleTrigger.ON_MOVE)) {
                throw new AggregateDynamicItemException(
                        AggregateDynamicItemErrorCode.SOURCE_DATA_NOT_SET,
                        new String[]{ruleTrigger.name()});
            }
        }
        _aggregateDynamicItem = aggregateDynamicItem;
        _sourceAggregateDynamicItemId = sourceAggregateDynamicItemId;
        _sourceItemDefinitionVersionId = sourceItemDefinitionVersionId;
        _targetItemDefinitionVersionId = targetItemDefinitionVersionId;
        _ruleScope = ruleScope;
        _ruleTrigger = ruleTrigger;
    }

    /**
     * Runs the same check as the six-argument form, then adds the acting user and audit type. The
     * user id comes before the audit type in the parameter list.
     */
    public UpdatedAggregateDynamicItem(AggregateDynamicItem aggregateDynamicItem,
                                       Long sourceAggregateDynamicItemId,
                                       Long sourceItemDefinitionVersionId,
                                       Long targetItemDefinitionVersionId,
                                       RuleExecutionScope ruleScope,
                                       RuleTrigger ruleTrigger,
                                       Long onBehalfUserId,
                                       DynamicItemAuditType auditType) {
        this(aggregateDynamicItem,
             sourceAggregateDynamicItemId,
             sourceItemDefinitionVersionId,
             targetItemDefinitionVersionId,
             ruleScope,
             ruleTrigger);
        _auditType = auditType;
        _onBehalfOfUserId = onBehalfUserId;
    }
    
    /**
     * Matches the eight-argument form except that the acting user stays null.
     */
    public UpdatedAggregateDynamicItem(AggregateDynamicItem aggregateDynamicItem,
                                       Long sourceAggregateDynamicItemId,
                                       Long sourceItemDefinitionVersionId,
                                       Long targetItemDefinitionVersionId,
                                       RuleExecutionScope ruleScope,
                                       RuleTrigger ruleTrigger,
                                       DynamicItemAuditType auditType) {
        this(aggregateDynamicItem,
             sourceAggregateDynamicItemId,
             sourceItemDefinitionVersionId,
             targetItemDefinitionVersionId,
             ruleScope,
             ruleTrigger);
        _auditType = auditType;
    }
    
    /**
     * Skips every check and leaves all fields null or false, so everything is left to the setters.
     */
    public UpdatedAggregateDynamicItem() {
    }
}
