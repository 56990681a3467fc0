package com.lorlarix.footprints.business.portal;

import com.lorlarix.footprints.core.domain.business.portal.Console;

import java.io.Serializable;

/**
 * Represents the operations that should be available when using managing Portal
 * Consoles.
 */
public interface ConsoleBuilder extends Serializable {

    Console build();

    /**
     * Resets the given console in place; restoreSystemConsole returns that same instance.
     */
    void restore(Console console);

    boolean isVisible();

    boolean isClosable();

    boolean isActive();

}
