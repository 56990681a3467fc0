package com.lorlarix.footprints.core.rule.operation;

/**
 * Marker interface for operation arguments that are autosubstituted.
 *
 * Such arguments are left out of {@link BaseRuleOperation#getArguments()}.
 */
public interface AutosubstitutedRuleOperationArgument {}
