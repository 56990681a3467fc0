/*
 * Renders a LIKE pattern. The value is escaped for LIKE, turned into a pattern with the vendor's
 * wildcard sign, and optionally surrounded by further signs. It is wrapped in quotes unless it
 * starts with a known SQL function name. The sign comes from the vendor, falling back to
 * PostgreSQL's when the vendor is null.
 */
package com.lorlarix.footprints.core.dataaccess.criteria.object;

import com.lorlarix.footprints.core.dataaccess.criteria.SpecialSymbolsEscapeHelper;
import com.lorlarix.footprints.core.dataaccess.criteria.SqlStringBuilder;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;
import com.lorlarix.footprints.infrastructure.utility.common.RegexpUtils;

import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Presents SQL LIKE clause in WHERE conditions clauses.
 */
public class WildcardString implements Matchable {

    private final String _string;
    /**
     * When true, or when the value contains an asterisk, no extra wildcard signs are added around
     * the pattern.
     */
    private final boolean _exact;

    public String getString() {
        return _string;
    }
    
    public WildcardString(String string) {
        _string = string;
        _exact = false;
    }

    
    public WildcardString(String string, boolean exact) {
        _string = string;
        _exact = exact;
    }

    @Override
    public void buildSql(SqlStringBuilder builder, DatabaseVendorType vendor) {
        String sign = DatabaseVendorType.POSTGRESQL.getWildcardSign();
        String wildcardString;
        boolean withQuotes = computeWithQuotes(_string);

        if (vendor != null) {
            sign = vendor.getWildcardSign();
        }
        
        wildcardString = SpecialSymbolsEscapeHelper.escapeForEqualsAndLike(vendor, _string, SimpleOperator.LIKE);

        // A quoted value has its quotes stripped and is wrapped in one wildcard sign on each side;
        // other values are converted by RegexpUtils.
        if (!RegexpUtils.isQuoted(wildcardString)) {
            wildcardString = RegexpUtils.getWildcardString(wildcardString, sign);
        } else {
            wildcardString = RegexpUtils.getStringWithoutQuotes(wildcardString);

            SqlStringBuilder quotedBuilder = new SqlStringBuilder();
            quotedBuilder.build(sign).build(wildcardString).build(sign);

            wildcardString = quotedBuilder.toString();
        }

        if (withQuotes) {
            // SQL Server gets an N prefix so the literal is read as Unicode.
            if (DatabaseVendorType.SQLSERVER.equals(vendor)) {
                builder.build("N'");
            } else {
                builder.build("'");
            }
        }

        // The asterisk check runs on the original value, not the escaped one. A non-exact quoted
        // value without an asterisk ends up with two signs on each side.
        if (!_exact && !RegexpUtils.containsAsterisk(_string)) {
            builder.build(sign).build(wildcardString).build(sign);
        } else {
            builder.build(wildcardString);
        }

        if (withQuotes) {
            builder.build("'");
        }


    }

    // A value such as "LOWER(...)" is a function call and is not quoted
    private boolean computeWithQuotes(String string) {
        // Splitting drops empty pieces, so LOWER(name) gives LOWER and name). A first piece that
        // matches a constant name exactly, case included, switches quotes off, while lower(name)
        // or plain text stays quoted.
        boolean withQuotes = true;

        String[] splitted = StringUtils.split(string, "(");

        if (splitted.length > 1) {
            SqlFunction func = null;

            try {
                func = SqlFunction.valueOf(splitted[0]);
            } catch (IllegalArgumentException ex) {
                NopUtils.unused(ex);
            }

            if (func != null) {
                withQuotes = false;
            }
        }

        return withQuotes;
    }

    @Override
    public void addReferencedTablesTo(Set<Table> tables) {
    	NopUtils.unused(tables);
    }
}
