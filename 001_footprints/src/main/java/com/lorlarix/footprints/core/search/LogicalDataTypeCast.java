/*
 * Maps each logical data type to the SQL cast used for it. Each constant holds either a Cast
 * wrapped around a Column named "NULL" or the Integer 0. getSql renders a Cast for the given
 * database vendor through a new SqlStringBuilder, and returns the number as text for the other
 * entries.
 */
package com.lorlarix.footprints.core.search;

import com.lorlarix.footprints.core.dataaccess.criteria.SqlStringBuilder;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Cast;
import com.lorlarix.footprints.core.dataaccess.criteria.object.CastToInteger;
import com.lorlarix.footprints.core.dataaccess.criteria.object.CastToString;
import com.lorlarix.footprints.core.dataaccess.criteria.object.CastToText;
import com.lorlarix.footprints.core.dataaccess.criteria.object.CastToTimestamp;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Column;
import com.lorlarix.footprints.core.dataaccess.criteria.object.DatabaseVendorType;

public enum LogicalDataTypeCast
{
    INTEGER(new CastToInteger(new Column("NULL"))),
    /**
     * LONG uses the same cast class as INTEGER, so both render the same SQL.
     */
    LONG(new CastToInteger(new Column("NULL"))),
    STRING(new CastToString(new Column("NULL"))),
    DATE(new CastToTimestamp(new Column("NULL"))),
    TIME(new CastToTimestamp(new Column("NULL"))),
    TIMESTAMP(new CastToTimestamp(new Column("NULL"))),
    /**
     * BINARY, REAL_NUMBER and BOOLEAN hold the Integer 0 instead of a Cast, so getSql returns "0"
     * for them.
     */
    BINARY(0),
    REAL_NUMBER(0),
    BOOLEAN(0),
    MULTI_SELECT(new CastToString(new Column("NULL"))),
    TEXT(new CastToText(new Column("NULL")));

    /* the object is either a Cast object or a number */
    private Object _cast;

    /**
     * Returns the object held by the constant, which is either a Cast or an Integer, so callers
     * must check its type before using it.
     */
    public Object getCast()
    {
        return _cast;
    }

    LogicalDataTypeCast(Object cast)
    {
        _cast = cast;
    }

    public String getSql(DatabaseVendorType db)
    {
        if (_cast instanceof Cast)
        {
            SqlStringBuilder sb = new SqlStringBuilder();
            ((Cast)_cast).buildSql(sb, db);
            return sb.toString();
        }

        // Appending an empty string turns the Integer 0 into the text "0".
        return _cast + "";
    }

    public String getSqlForPostgres()
    {
        return getSql(DatabaseVendorType.POSTGRESQL);
    }
}
