/*
 * Generic slot for a service supplied after construction: setService stores it and getService
 * returns it.
 */
package com.lorlarix.footprints.core.rule.operation.action;

public interface ExternalServiceHolder<T> {

    void setService(T service);

    T getService();
}
