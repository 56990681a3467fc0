package com.lorlarix.footprints.core.security;

import java.io.Serializable;

import org.apache.commons.lang3.Validate;

/**
 * A security condition made of a function identifier and the apply function to evaluate.
 */

public class SecurityCondition implements Serializable {

    /**
     * Kept fixed for serialization compatibility.
     */
    private static final long serialVersionUID = -7512598396007088435L;

    /**
     * The identifier of the function to apply.
     * @see SecurityFunctionType
     */
    private SecurityFunctionType _functionId;

    /**
     * Apply function of security condition.
     * @see SecurityFunction
     */
    private SecurityFunction _applyFunction;

    public SecurityFunctionType getFunctionId() {
        return _functionId;
    }

    public SecurityFunction getApplyFunction() {
        return _applyFunction;
    }

    /**
     * Leaves both fields null; only code inside the class can call it.
     */
    private SecurityCondition() {
    }

    public SecurityCondition(SecurityFunctionType functionId, SecurityFunction applyFunction) {
        // Both arguments are required; commons-lang3 Validate.notNull throws NullPointerException
        // on null.
        Validate.notNull(functionId);
        Validate.notNull(applyFunction);
        this._functionId = functionId;
        this._applyFunction = applyFunction;
    }
}
