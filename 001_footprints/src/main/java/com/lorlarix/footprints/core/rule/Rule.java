/*
 * Mutable holder for one rule's definition: name, priority, trigger events, condition and action
 * text, compiled form, scope types, group names, comments and an attached job. It has no behaviour
 * beyond getters and setters. The copy constructor builds a new rule from an existing one through
 * those same setters. Every field is a reference type, so any of them may be null unless a default
 * is given.
 */
package com.lorlarix.footprints.core.rule;

import com.lorlarix.footprints.core.domain.business.rule.RuleScopeType;
import com.lorlarix.footprints.core.domain.business.rule.RuleTrigger;
import com.lorlarix.footprints.core.domain.core.JobConfigurationDetail;

import java.util.Set;

/**
 * The Rule class holds a rule's condition, action and execution settings.
 */
public class Rule {

    private String _name;
    /**
     * Priority has no default and stays null until it is set.
     */
    private Integer _priority;
    /**
     * The four flags default to false, false, true and false. The setters accept null, so callers
     * that unbox these Boolean values can still get a NullPointerException.
     */
    private Boolean _allowLoop = false;
    private Boolean _allowBreak = false;
    private Set<RuleTrigger> _events;
    private String _condition;
    private String _action;
    private Boolean _enabled = true;
    private Boolean _virtual = false;
    private String _compiledRule;
    private Set<RuleScopeType> _scopeTypes;
    private String _agendaGroup;
    private String _ruleGuid;
    private String _ruleflowGroup;
    private String _activationGroup;
    private String _comments;
    private JobConfigurationDetail _job;

    /**
     * Leaves every field null except the four flags with defaults.
     */
    public Rule() {
        // Default
    }

    /**
     * A constructor used to copy rule properties from original rule to newly created.
     * @param originalRule rule the properties of which should be copied.
     */
    public Rule(Rule originalRule) {
        // Copies each property through its setter. A null flag on the original therefore replaces
        // the default in the copy.
        setAction(originalRule.getAction());
        setAgendaGroup(originalRule.getAgendaGroup());
        setAllowBreak(originalRule.getAllowBreak());
        setAllowLoop(originalRule.getAllowLoop());
        setCompiledRule(originalRule.getCompiledRule());
        setCondition(originalRule.getCondition());
        setEnabled(originalRule.getEnabled());
        // Only the reference is copied, so the copy and the original share the same events set,
        // and the same scope types set below. Changing either set through one rule also changes it
        // for the other.
        setEvents(originalRule.getEvents());
        setName(originalRule.getName());
        setPriority(originalRule.getPriority());
        setRuleGuid(originalRule.getRuleGuid());
        setScopeTypes(originalRule.getScopeTypes());
        setVirtual(originalRule.getVirtual());
        // Ruleflow group, activation group and comments are not copied, so they stay null in the
        // new rule. The job is shared by reference, like the sets.
        setJob(originalRule.getJob());
    }

    /**
     * The same job object is returned to every caller, so changes to it are seen by all rules that
     * hold it.
     */
    public JobConfigurationDetail getJob() {
        return _job;
    }

    public void setJob(JobConfigurationDetail job) {
        this._job = job;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }

    public Integer getPriority() {
        return _priority;
    }

    public void setPriority(Integer priority) {
        this._priority = priority;
    }

    /**
     * Returns null if null was set. Otherwise it returns the value set, or false by default.
     */
    public Boolean getAllowLoop() {
        return _allowLoop;
    }

    public void setAllowLoop(Boolean allowLoop) {
        this._allowLoop = allowLoop;
    }

    public Boolean getAllowBreak() {
        return _allowBreak;
    }

    public void setAllowBreak(Boolean allowBreak) {
        this._allowBreak = allowBreak;
    }

    public Set<RuleTrigger> getEvents() {
        return _events;
    }

    public void setEvents(Set<RuleTrigger> events) {
        this._events = events;
    }

    public String getCondition() {
        return _condition;
    }

    public void setCondition(String condition) {
        this._condition = condition;
    }

    public String getAction() {
        return _action;
    }

    public void setAction(String action) {
        this._action = action;
    }

    public Boolean getEnabled() {
        return _enabled;
    }

    public void setEnabled(Boolean enabled) {
        this._enabled = enabled;
    }

    public Boolean getVirtual() {
        return _virtual;
    }

    public void setVirtual(Boolean virtual) {
        this._virtual = virtual;
    }

    public String getCompiledRule() {
        return _compiledRule;
    }

    public void setCompiledRule(String compiledRule) {
        this._compiledRule = compiledRule;
    }

    /**
     * Returns the stored set itself, so changes made through it act on this rule directly.
     */
    public Set<RuleScopeType> getScopeTypes() {
        return _scopeTypes;
    }

    public void setScopeTypes(Set<RuleScopeType> types) {
        this._scopeTypes = types;
    }

    public String getAgendaGroup() {
        return _agendaGroup;
    }

    public void setAgendaGroup(String agendaGroup) {
        this._agendaGroup = agendaGroup;
    }

    public String getRuleGuid() {
        return _ruleGuid;
    }

    public void setRuleGuid(String ruleGuid) {
        this._ruleGuid = ruleGuid;
    }

    public String getRuleflowGroup() {
        return _ruleflowGroup;
    }

    public void setRuleflowGroup(String ruleflowGroup) {
        this._ruleflowGroup = ruleflowGroup;
    }

    public String getActivationGroup() {
        return _activationGroup;
    }

    public void setActivationGroup(String activationGroup) {
        this._activationGroup = activationGroup;
    }

    public String getComments() {
        return _comments;
    }

    public void setComments(String comments) {
        this._comments = comments;
    }
}
