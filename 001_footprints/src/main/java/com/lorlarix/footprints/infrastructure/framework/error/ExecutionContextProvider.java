package com.lorlarix.footprints.infrastructure.framework.error;

/**
 * Supplies the current locale code. A blank result or an exception makes ErrorManager use the
 * system locale.
 */
public interface ExecutionContextProvider
{
    /**
     * 
     * @return referenced user locale
     */
    String getExecutionContextLocaleCode();

}
