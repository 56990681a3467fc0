/*
 * Two logical connectives, each with an operator string (|| or &&), a numeric id and a code.
 * Lookups by id or code scan values() in order, reject null with Validate.notNull and throw
 * IllegalStateException when nothing matches.
 */
package com.lorlarix.footprints.core.domain.business.rule;

import org.apache.commons.lang3.Validate;

public enum PredicateType implements IndexedEnumeration {
    OR("||", 1, "logicalOperationOr"), AND("&&", 2, "logicalOperationAnd");

    private final String _droolsString;
    private final Integer _id;
    private final String _code;

    static {
        // Runs once at class initialization after both constants exist; a repeated id would make
        // initialization fail, so the enum could not be used.
        IndexedEnumerationHelper.checkForDuplicates(PredicateType.class);
    }

    PredicateType(String droolsString, Integer id, String code) {
        _droolsString = droolsString;
        _id = id;
        _code = code;
    }

    public String getDroolsString() {
        return _droolsString;
    }

    @Override
    public Integer getId() {
        return _id;
    }

    public String getCode() {
        return _code;
    }

    public static PredicateType getPredicateTypeById(Integer predicateTypeId) {
        Validate.notNull(predicateTypeId, "PredicateType id cannot be null.");

        for (PredicateType predicateType : values()) {
            // Integer.equals compares values, so an id of 2 built anywhere still returns AND.
            if (predicateType.getId().equals(predicateTypeId)) {
                return predicateType;
            }
        }

        throw new IllegalStateException("Could not find PredicateType by specified id: " + predicateTypeId);
    }

    public static PredicateType getPredicateTypeByCode(String predicateTypeCode) {
        Validate.notNull(predicateTypeCode, "PredicateType code cannot be null.");

        for (PredicateType predicateType : values()) {
            // The match is case-sensitive: logicalOperationOr gives OR, while LogicalOperationOr
            // throws.
            if (predicateType.getCode().equals(predicateTypeCode)) {
                return predicateType;
            }
        }

        throw new IllegalStateException("Could not find PredicateType by specified code: " +
                predicateTypeCode);
    }
}
