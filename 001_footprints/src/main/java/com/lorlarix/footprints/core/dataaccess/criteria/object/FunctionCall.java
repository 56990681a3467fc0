/*
 * Renders a SQL function call as the enum constant's name followed by its arguments in
 * parentheses, plus an optional AS alias. Each argument renders itself into the same builder.
 * Arguments stay in insertion order in a list that the constructors and addArgument append to. The
 * referenced tables are gathered by delegating to each argument.
 */
package com.lorlarix.footprints.core.dataaccess.criteria.object;

import com.lorlarix.footprints.core.dataaccess.criteria.SqlStringBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Presents call to SQL function in some table column.
 */
public class FunctionCall implements Matchable, Selectable {

    private final SqlFunction _function;
    private final List<Matchable> _arguments;
    private String _alias;

    public void setAlias(String alias) {
        _alias = alias;
    }

    public FunctionCall(SqlFunction functionName, Matchable... arguments) {
        _function = functionName;
        _arguments = new ArrayList<>();
        for (Matchable argument : arguments) {
            addArgument(argument);
        }
    }

    public FunctionCall(SqlFunction functionName, String alias, Matchable... arguments){
        this(functionName, arguments);
        _alias = alias;
    }

    public FunctionCall(SqlFunction functionName) {
        _function = functionName;
        _arguments = new ArrayList<>();
    }
    
    public FunctionCall addArgument(Matchable argument) {
        _arguments.add(argument);
        return this;
    }

    @Override
    public void buildSql(SqlStringBuilder builder, DatabaseVendorType vendor) {

        // The constant name is written verbatim, so MAX with one column argument and alias m gives
        // MAX(<column sql>) AS m with a trailing space.
        builder.build(_function.name()).build("(");
        for (int i = 0; i < _arguments.size(); i++) {
            // The separator goes before every argument but the first; with no arguments the output
            // is just NAME().
            if (i > 0) {
                builder.build(", ");
            }

            _arguments.get(i).buildSql(builder, vendor);
        }
        builder.build(")");

        if (StringUtils.isNotEmpty(_alias)) {
            builder.build(" AS ").build(_alias).build(" ");
        }
    }

    @Override
    public void addReferencedTablesTo(Set<Table> tables) {
        for (Matchable argument : _arguments) {
            argument.addReferencedTablesTo(tables);
        }
    }
}
