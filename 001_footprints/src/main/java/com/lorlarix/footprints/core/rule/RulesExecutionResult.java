/*
 * Carries the outcome of firing rules: a set of execution messages and a list of updated aggregate
 * dynamic items. Both are empty by default, and the getters hand out the live collections.
 */
package com.lorlarix.footprints.core.rule;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

public class RulesExecutionResult {

  private Set<RuleExecutionMessage> _messages = Sets.newHashSet();
  private List<UpdatedAggregateDynamicItem> _updatedDynamicItems = Lists.newArrayList();

  public RulesExecutionResult() {}

  public RulesExecutionResult(Set<RuleExecutionMessage> messages,
          List<UpdatedAggregateDynamicItem> updatedDynamicItems) {
    this._messages = messages;
    this._updatedDynamicItems = updatedDynamicItems;
  }

  public RulesExecutionResult(Set<RuleExecutionMessage> messages) {
    this._messages = messages;
  }

  public Set<RuleExecutionMessage> getMessages() {
    return this._messages;
  }

  public void setMessages(Set<RuleExecutionMessage> messages) {
    this._messages = messages;
  }

  public List<UpdatedAggregateDynamicItem> getUpdatedAggregateDynamicItems() {
    return _updatedDynamicItems;
  }

  /**
   * Appends rather than replaces, so [a] followed by [b] gives [a, b]. A null argument throws
   * NullPointerException, and a list given to a constructor is itself appended into.
   */
  public void setUpdatedDynamicItems(List<UpdatedAggregateDynamicItem> updatedDynamicItems) {
    _updatedDynamicItems.addAll(updatedDynamicItems);
  }


}
