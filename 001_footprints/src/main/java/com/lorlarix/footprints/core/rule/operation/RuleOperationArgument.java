package com.lorlarix.footprints.core.rule.operation;

import java.util.Map;

/**
 * Representation of the argument for some parameterized operation in rules.
 */
public interface RuleOperationArgument {

    //----- Basic properties -----//

    String getCode();

    String getName();

    /**
     * Takes the operation code, so the same argument can have a different label in each operation.
     */
    String getLocalizedName(String operationCode);

    //----- Validation and conversion -----//

    boolean isAcceptableValue(Object value);

    String createDroolsString(Object value);

    //----- Arguments' properties -----//

    /**
     * Returns arguments' properties as a Map of keys and their values.
     */
    Map<String, String> getArgumentProperties();
}
