/*
 * Renders a two-branch SQL CASE expression from a raw condition string and two result values.
 */
package com.lorlarix.footprints.core.dataaccess.criteria.object;

import com.lorlarix.footprints.core.dataaccess.criteria.SqlStringBuilder;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

public class CaseArgument extends Argument {

    private String _caseCondition;
    private Object _successResult;
    private Object _falseResult;

    public CaseArgument(String caseCondition, Object successResult, Object falseResult) {
        _caseCondition = caseCondition;
        _successResult = successResult;
        _falseResult = falseResult;
    }

    @Override
    public void buildSql(SqlStringBuilder builder, DatabaseVendorType vendor) {
        NopUtils.unused(vendor);

        // All three parts are inserted as text through toString, so string results must already be
        // quoted, and a null result prints as "null". Condition "x > 0" with results 1 and 0 gives
        // "case when x > 0 then 1 else 0 end".
        String result = String.format("case when %s then %s else %s end", _caseCondition, _successResult, _falseResult);
        builder.build(result);
    }
}
