/*
 * Hibernate interceptor that forwards each callback it overrides to a list of interceptors, in
 * list order. The boolean callbacks return true if at least one delegate reported a state change.
 * Every delegate is still called after one returns true. All delegates get the same state arrays,
 * so later ones see what earlier ones wrote. Callbacks not overridden here are not forwarded and
 * keep EmptyInterceptor's default behaviour.
 */
package com.lorlarix.footprints.core.domain.business.calendar.model.interceptor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.hibernate.EmptyInterceptor;
import org.hibernate.Interceptor;
import org.hibernate.Transaction;
import org.hibernate.type.Type;

public class CompoundInterceptor extends EmptyInterceptor {

  private static final long serialVersionUID = 6132470295733535455L;
  /**
   * Starts empty, so until setInterceptors is called every boolean callback returns false and the
   * void callbacks do nothing.
   */
  private List<Interceptor> _interceptors = new ArrayList<Interceptor>();

  @Override
  public boolean onFlushDirty(Object object, Serializable id, Object[] currentState, Object[] previousState,
      String[] propertyNames, Type[] types) {
    // The flag only moves from false to true. For example, delegate results true then false still
    // give true.
    boolean modified = false;
    for (Interceptor i : _interceptors) {
      boolean result = i.onFlushDirty(object, id, currentState, previousState, propertyNames, types);
      // The loop does not stop at the first true, so each delegate still sees the call.
      if (result)
        modified = result;
    }
    return modified;
  }

  @Override
  public boolean onSave(Object object, Serializable id, Object[] state, String[] propertyNames, Type[] types) {
    boolean modified = false;
    for (Interceptor i : _interceptors) {
      boolean result = i.onSave(object, id, state, propertyNames, types);
      if (result)
        modified = result;
    }
    return modified;
  }

  @Override
  public void onDelete(Object entity, Serializable id, Object[] state, String[] propertyNames, Type[] types) {
    // Deletes report no result, so each delegate is simply called in turn.
    for (Interceptor i : _interceptors)
      i.onDelete(entity, id, state, propertyNames, types);
  }

  @Override
  public boolean onLoad(Object entity, Serializable id, Object[] state, String[] propertyNames, Type[] types) {
    boolean modified = false;
    for (Interceptor interceptor : _interceptors) {
      boolean result = interceptor.onLoad(entity, id, state, propertyNames, types);
      if (result)
        modified = result;
    }
    return modified;
  }

  @Override
  public void onCollectionRecreate(Object collection, Serializable key) {
    for (Interceptor interceptor : _interceptors)
      interceptor.onCollectionRecreate(collection, key);
  }

  @Override
  public void onCollectionRemove(Object collection, Serializable key) {
    for (Interceptor interceptor : _interceptors)
      interceptor.onCollectionRemove(collection, key);
  }

  @Override
  public void onCollectionUpdate(Object collection, Serializable key) {
    for (Interceptor interceptor : _interceptors)
      interceptor.onCollectionUpdate(collection, key);
  }

  @Override
  public void preFlush(Iterator entities) {
    for (Interceptor interceptor : _interceptors)
      interceptor.preFlush(entities);
  }

  @Override
  public void postFlush(Iterator entities) {
    for (Interceptor interceptor : _interceptors)
      interceptor.postFlush(entities);
  }

  @Override
  public void beforeTransactionCompletion(Transaction tx) {
    for (Interceptor interceptor : _interceptors)
      interceptor.beforeTransactionCompletion(tx);
  }

  @Override
  public void afterTransactionCompletion(Transaction tx) {
    for (Interceptor interceptor : _interceptors)
      interceptor.afterTransactionCompletion(tx);
  }

  @Override
  public void afterTransactionBegin(Transaction tx) {
    for (Interceptor interceptor : _interceptors)
      interceptor.afterTransactionBegin(tx);
  }

  /**
   * @param interceptors
   *          the interceptors to set
   */
  public void setInterceptors(List<Interceptor> interceptors) {
    // Keeps the caller's list itself, so its order is the call order. A null list makes every
    // later callback throw NullPointerException.
    this._interceptors = interceptors;
  }
}
