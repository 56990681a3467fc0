/*
 * Represents a column reference in one of three forms: a table-qualified name, a bare name with an
 * optional alias, or a scalar subquery named as a column. buildSql renders whichever form was
 * built. Hashing and ordering use the name only. equals also reconciles table aliases and column
 * aliases, so a table-qualified column can match an aliased bare column with the same name.
 */
package com.lorlarix.footprints.core.dataaccess.criteria.object;

import com.lorlarix.footprints.core.dataaccess.criteria.DataAccessCriteria;
import com.lorlarix.footprints.core.dataaccess.criteria.SqlStringBuilder;

import java.util.Set;

public class Column extends Projection implements Matchable, Comparable<Column> {

    private final String _name;
    private String _alias;
    /**
     * Set only by the subquery constructor. When present it takes priority in buildSql over both
     * table and alias.
     */
    private DataAccessCriteria _select;

    public String getAlias() {
        return _alias;
    }

    public String getName() {
        return _name;
    }

    public DataAccessCriteria getSelect() {
        return _select;
    }

    public Column(Table table, String name) {
        super(table);
        _name = name;
    }

    public Column(String name, String alias) {
        super(null);
        _name = name;
        _alias = alias;
    }

    public Column(DataAccessCriteria select, String name) {
        super(null);
        _name = name;
        _select = select;
    }

    public Column(String name) {
        super(null);
        _name = name;
    }

    /**
     * Subquery S named n gives "(S) as n", a table aliased t with name id gives "t.id", and
     * Column("id","x") gives "id as x". The alias is written only in the bare-name form.
     */
    @Override
    public void buildSql(SqlStringBuilder builder, DatabaseVendorType vendor) {
        if (getSelect() != null) {
            builder.build("(");
            getSelect().buildSql(builder, vendor);
            builder.build(")").build(" as ").build(getName());
        } else if (getTable() != null) {
            builder.build(getTable().getAlias()).build('.').build(getName());
        } else {
            builder.build(getName());
            if (_alias != null) {
                builder.build(' ').build("as").build(' ').build(_alias);
            }
        }
    }

    /**
     * Only a table-bound column adds its table. Subquery and bare columns add nothing.
     */
    @Override
    public void addReferencedTablesTo(Set<Table> tables) {
        if (getTable() != null) {
            tables.add(getTable());
        }
    }

    /**
     * Uses the name only, since equal columns may differ in table and alias. A null name hashes
     * to zero.
     */
    @Override
    public int hashCode() {
        int result = 0;
        if (_name != null) {
            result = _name.hashCode();
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // The exact class must match, so an instance of a subclass never equals a plain Column.
        if (getClass() != o.getClass()) {
            return false;
        }
        Column that = (Column) o;
        boolean result = _name.equals(that._name);
        if (result) {
            // Two distinct bare Column("null") objects without table or alias are never equal,
            // even though their names match.
            if (_name.equalsIgnoreCase("null")
                  && getTable() == null && that.getTable() == null
                  && getAlias() == null && that.getAlias() == null) {
                return false;
            }
            result = compareTables(that);
        }
        return result;
    }

    /**
     * When both sides have tables, the tables decide. When only one side has a table, that table's
     * alias is compared with the other side's alias or, if it has none, its name. When neither
     * side has a table, the column aliases decide.
     */
    private boolean compareTables(Column that) {
        boolean result = false;
        if (getTable() != null && that.getTable() != null) {
            result = getTable().equals(that.getTable());
        } else if (getTable() != null && that.getTable() == null) {
            result = compareAliasesForDifferentTables(this, that);
        } else if (getTable() == null && that.getTable() != null) {
            result = compareAliasesForDifferentTables(that, this);
        } else if (getTable() == null && that.getTable() == null) {
            result = compareAliasesForEmptyTables(that);
        }
        return result;
    }

    /**
     * If only one side has an alias, it must equal the other side's name, so Column("x","x")
     * equals Column("x"). If neither side has an alias the result stays false, so two separate
     * Column("x") objects are not equal.
     */
    private boolean compareAliasesForEmptyTables(Column that) {
        boolean result = false;
        if (getAlias() != null && that.getAlias() == null) {
            result = getAlias().equals(that.getName());
        } else if (getAlias() == null && that.getAlias() != null) {
            result = that.getAlias().equals(this.getName());
        } else if (getAlias() != null && that.getAlias() != null) {
            result = getAlias().equals(that.getAlias());
        }
        return result;
    }

    /**
     * The first parameter is the side with a table. A table aliased u with name id equals
     * Column("id","u"). If that side has an alias but the other has none, the result is false.
     */
    private boolean compareAliasesForDifferentTables(Column column, Column that) {
        boolean result = false;
        if (column.getAlias() == null && that.getAlias() != null) {
            result = column.getTable().getAlias().equals(that.getAlias());
        } else if (column.getAlias() == null && that.getAlias() == null) {
            result = column.getTable().getAlias().equals(that.getName());
        } else if (column.getAlias() != null && that.getAlias() != null) {
            result = column.getAlias().equals(that.getAlias());
        }
        return result;
    }

    @Override
    public int compareTo(Column o) {
        return this.getName().compareTo(o.getName());
    }
}
