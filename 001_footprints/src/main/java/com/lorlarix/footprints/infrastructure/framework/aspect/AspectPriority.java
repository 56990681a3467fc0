/*
 * Integer priority levels 0 to 2 for aspects; the private constructor prevents creating instances.
 */
package com.lorlarix.footprints.infrastructure.framework.aspect;

/**
 * Defines priority constants for aspects.
 */
public final class AspectPriority {
    public static final int UTILITY = 0;
    public static final int VALIDATION = 1;
    public static final int FUNCTIONAL = 2;

    private AspectPriority() {}
}
