package com.lorlarix.footprints.core.dataaccess;

/**
 * Callback to be executed in a transaction.
 * 
 *
 * @param <T> work return type.
 */
public interface TransactionExecutionCallback<T> {

    /**
     * The implementation of the transactional operation.
     * 
     * @return the result of the transaction.
     */
    T execute();
}
