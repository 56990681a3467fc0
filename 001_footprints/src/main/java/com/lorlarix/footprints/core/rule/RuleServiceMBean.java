package com.lorlarix.footprints.core.rule;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;

import javax.management.Notification;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.jmx.export.notification.NotificationPublisher;
import org.springframework.jmx.export.notification.NotificationPublisherAware;

public class RuleServiceMBean implements InitializingBean, NotificationPublisherAware {

  private AtomicInteger _rulesEvaluationCounter = new AtomicInteger();
  private RuleMBeanHolder _ruleMBeanHolder;
  /**
   * Keyed by dynamic model id; each value is an array whose element 0 is the action code. The same
   * map backs both the last-action and action-by-rule methods.
   */
  private Multimap<Long, String[]> _lastActionName = Multimaps
      .synchronizedListMultimap(ArrayListMultimap.<Long, String[]>create());
  private NotificationPublisher _publisher;

  public int getRulesEvaluationCounter() {
    return _rulesEvaluationCounter.intValue();
  }

  public int incrementRulesEvaluationCounter() {
    return _rulesEvaluationCounter.incrementAndGet();
  }

  /**
   * Reset rules evaluation counter and the last action names
   */
  public void resetRulesEvaluationCounterAndActions() {
    // The counter and the map are reset in two separate steps.
    _rulesEvaluationCounter.set(0);
    _lastActionName.clear();
  }

  public Collection<String[]> getLastActionsNames(Long dynamicModel) {
    // Copies into a new list, so the caller gets a snapshot that later writes do not change.
    return new ArrayList<String[]>(_lastActionName.get(dynamicModel));
  }

  public void setLastActionsNames(Long dynamicModelId, Collection<String[]> actionNames) {
    // Replaces this model's whole list; an empty collection leaves it empty.
    _lastActionName.removeAll(dynamicModelId);
    _lastActionName.putAll(dynamicModelId, actionNames);
  }

  /**
   * @param actionName
   *          [0] action code
   */
  public void addLastActionName(Long dynamicModelId, String[] actionName) {
    _lastActionName.put(dynamicModelId, actionName);
    // Needs a non-empty array and a publisher already injected through setNotificationPublisher,
    // or this throws.
    sendActionExecutedNotification(actionName[0]);
  }

  /**
   * Capture all actions executed for a given dynamic model
   * 
   * @return a collection of actions executed for provided dynamic model
   *         [0] action code
   */
  public Collection<String[]> getActionsByRule(Long dynamicModel) {
    // Returns a copy taken under the map's lock, so later adds and resets for this model do not
    // show through.
    synchronized (_lastActionName) {
      return new ArrayList<String[]>(_lastActionName.get(dynamicModel));
    }
  }

  public void setActionsByRule(Long dynamicModelId, Collection<String[]> actionNames) {
    _lastActionName.removeAll(dynamicModelId);
    _lastActionName.putAll(dynamicModelId, actionNames);
  }

  /**
   * Add current action name for given dynamic model
   * 
   * @param actionName
   *          action executed for provided dynamic model [0] action code
   */
  public void addActionByRule(Long dynamicModelId, String[] actionName) {
    _lastActionName.put(dynamicModelId, actionName);
    sendActionExecutedNotification(actionName[0]);
  }

  public RuleMBeanHolder getRuleMBeanHolder() {
    return _ruleMBeanHolder;
  }

  public void setRuleMBeanHolder(RuleMBeanHolder droolsRuleService) {
    this._ruleMBeanHolder = droolsRuleService;
  }

  @Override
  public void afterPropertiesSet() throws Exception {
    // Links this bean back into the holder once Spring has set properties; setRuleMBeanHolder must
    // have run first, or this throws NullPointerException.
    _ruleMBeanHolder.setRuleServiceMBean(this);
  }

  @Override
  public void setNotificationPublisher(NotificationPublisher notificationPublisher) {
    this._publisher = notificationPublisher;
  }

  private void sendActionExecutedNotification(String actionCode) {
    // Listeners match on the type "numara.rules.action"; the sequence number is always 0.
    final Notification notification = new Notification("numara.rules.action", "RuleServiceMBean", 0L);
    notification.setUserData(actionCode);
    _publisher.sendNotification(notification);
  }
  
}
