/*
 * Supplies the symbol for each arithmetic operator. The symbol is the same for every database
 * vendor, so the vendor argument is ignored.
 */
package com.lorlarix.footprints.core.dataaccess.criteria.object;

import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

public enum ArithmeticOperator implements Operator {

    ADD("+"),
    SUBTRACT("-"),
    MULTIPLICATION("*"),
    DIVIDE("/");

    ArithmeticOperator(String operationSymbol) {
        _operationSymbol = operationSymbol;
    }


    @Override
    public String getOperator(DatabaseVendorType vendor) {
        NopUtils.unused(vendor);
        return _operationSymbol;
    }

    private String _operationSymbol;
}
