package com.lorlarix.footprints.core.rule.operation;

/**
 * Enumeration holding the set of valid target elements within rules; each one renders as its drools string.
 */
public enum TargetElement {

    CURRENT("newMapAccessibleAggregateDynamicItem") {},
    PREVIOUS("prevMapAccessibleAggregateDynamicItem") {},
    ALL_LINKED_ITEMS("this[2]") {}, //group index == 2
    ASSOCIATED_ITEMS("this[3]") {}, //group index == 3
    LINKED("linkedItemMapAccessibleAggregateDynamicItem") {};

    private final String _droolsString;

    TargetElement(String droolsString) {

        _droolsString = droolsString;
    }

    /**
     * Yields the drools expression, not the constant name. String concatenation inserts the
     * expression, so use name() when the constant name is needed.
     */
    @Override
    public String toString() {

        return _droolsString;
    }
}
