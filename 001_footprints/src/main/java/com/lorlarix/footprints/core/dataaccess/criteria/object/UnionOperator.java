/*
 * Maps set-union operators to their SQL text, which is the same for every vendor; UNION_ALL keeps
 * duplicate rows, while UNION removes them.
 */
package com.lorlarix.footprints.core.dataaccess.criteria.object;

import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

/**
 * Union operator for SQL
 */
public enum UnionOperator implements Operator {

    UNION("UNION"),
    UNION_ALL("UNION ALL");

    private String _operator;

    UnionOperator(String operator) {
        _operator = operator;
    }


    @Override
    public String getOperator(DatabaseVendorType vendor) {
    	NopUtils.unused(vendor);
        return _operator;
    }
}
