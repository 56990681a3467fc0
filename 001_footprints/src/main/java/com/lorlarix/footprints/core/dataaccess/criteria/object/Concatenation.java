/*
 * Joins several expressions into one string expression using each vendor's syntax: a CONCAT
 * function for MySQL and PostgreSQL, "||" for Oracle and "+" for SQL Server. An optional alias
 * follows the expression.
 */
package com.lorlarix.footprints.core.dataaccess.criteria.object;

import com.lorlarix.footprints.core.dataaccess.criteria.SqlStringBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class Concatenation implements Matchable, Selectable {

    /**
     * Arguments keep insertion order, which is also the order in which they are concatenated.
     */
    private final List<Matchable> _arguments = new ArrayList<>();

    private String _alias;

    public void setAlias(String alias) {
        _alias = alias;
    }

    public Concatenation(Matchable... arguments) {
        for (Matchable argument : arguments) {
            addArgument(argument);
        }
    }

    public Concatenation(String alias, Matchable... arguments) {
        this(arguments);
        _alias = alias;
    }

    public Concatenation addArgument(Matchable argument) {
        _arguments.add(argument);
        return this;
    }

    @Override
    public void buildSql(SqlStringBuilder builder, DatabaseVendorType vendor) {
        // With no arguments nothing is written, not even the alias. A null vendor makes the switch
        // below throw NullPointerException.
        if (_arguments.size() > 0) {
            String separator = ", ";

            switch (vendor) {
                case MYSQL:
                case POSTGRESQL:
                    builder.build(SqlFunction.CONCAT.name()).build("(");
                    buildArguments(builder, vendor, separator);
                    builder.build(")");
                    break;
                case ORACLE:
                    separator = " || ";
                    buildArguments(builder, vendor, separator);
                    break;
                case SQLSERVER:
                    separator = " + ";
                    buildArguments(builder, vendor, separator);
                    break;
                // Other vendors, such as SOQL, get no expression text, though a non-empty alias is
                // still appended below.
                default:
                    break;
            }

            if (StringUtils.isNotEmpty(_alias)) {
                builder.build(" ").build(_alias).build(" ");
            }
        }
    }

    private void buildArguments(SqlStringBuilder builder, DatabaseVendorType vendor, String separator) {
        // a single argument is paired with an empty string literal
        if (_arguments.size() == 1) {
            _arguments.add(new Column("''"));
        }

        // The separator goes before every element except the first, so Oracle with a, b and c
        // gives "a || b || c".
        for (int i = 0; i < _arguments.size(); i++) {
            if (i > 0) builder.build(separator);
            _arguments.get(i).buildSql(builder, vendor);
        }
    }

    @Override
    public void addReferencedTablesTo(Set<Table> tables) {
        for (Matchable argument : _arguments) {
            argument.addReferencedTablesTo(tables);
        }
    }
}
