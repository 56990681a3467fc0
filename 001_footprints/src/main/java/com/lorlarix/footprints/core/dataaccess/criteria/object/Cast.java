/*
 * Base for CAST expressions. Subclasses choose the target type name per vendor through getType,
 * while this class writes the surrounding CAST syntax and an optional alias. The wrapped argument
 * reports the tables it references.
 */
package com.lorlarix.footprints.core.dataaccess.criteria.object;

import com.lorlarix.footprints.core.dataaccess.criteria.SqlStringBuilder;

import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

public abstract class Cast implements Matchable, Selectable {

    private final Matchable _argument;
    private String _alias;

    public void setAlias(String alias) {
        _alias = alias;
    }

    public abstract String getType(DatabaseVendorType vendor);

    protected Matchable getArgument() {
        return _argument;
    }

    protected String getAlias() {
        return _alias;
    }

    public Cast(Matchable argument) {
        _argument = argument;
    }

    public Cast(String alias, Matchable argument) {
        this(argument);
        _alias = alias;
    }

    @Override
    public void buildSql(SqlStringBuilder builder, DatabaseVendorType vendor) {
        // Validate.notNull throws NullPointerException with this message when the argument is
        // missing.
        Validate.notNull(_argument, "Argument should be set for the CAST function.");

        builder.build(SqlFunction.CAST.name()).build("(");
        _argument.buildSql(builder, vendor);
        builder.build(" AS ").build(getType(vendor)).build(")");
        // Argument c with type INT and alias n gives "CAST(c AS INT) n ". An empty or null alias
        // writes nothing after the closing parenthesis.
        if (StringUtils.isNotEmpty(_alias)) {
            builder.build(" ").build(_alias).build(" ");
        }
    }

    /**
     * Renders into a fresh builder, so the result holds only this expression's text.
     */
    public String getSql(DatabaseVendorType vendor) {
        SqlStringBuilder builder = new SqlStringBuilder();
        buildSql(builder, vendor);
        return builder.toString();
    }

    @Override
    public void addReferencedTablesTo(Set<Table> tables) {
        _argument.addReferencedTablesTo(tables);
    }

}
