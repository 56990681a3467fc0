/*
 * Turns a group of values into a comma-separated list of SQL argument fragments. Each typed
 * constructor wraps every value in the matching argument class (string, integer, float, decimal or
 * date-time). buildSql then renders them in iteration order with ", " between neighbours.
 */
package com.lorlarix.footprints.core.dataaccess.criteria.object;

import com.lorlarix.footprints.core.dataaccess.criteria.SqlStringBuilder;
import com.lorlarix.footprints.core.dataaccess.criteria.condition.argument.BigDecimalArgument;
import com.lorlarix.footprints.core.dataaccess.criteria.condition.argument.DateTimeArgument;
import com.lorlarix.footprints.core.dataaccess.criteria.condition.argument.FloatArgument;
import com.lorlarix.footprints.core.dataaccess.criteria.condition.argument.IntegerArgument;
import com.lorlarix.footprints.core.dataaccess.criteria.condition.argument.StringArgument;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class ArgumentValueSet implements ValueSet {

    /**
     * Holds either the caller's own collection, kept by reference, or a new list filled by one of
     * the typed constructors.
     */
    private final Collection<Argument> _arguments;

    /**
     * The collection is stored as given, so any later change the caller makes to it shows up in
     * the next buildSql.
     */
    public ArgumentValueSet(Collection<Argument> arguments) {
        _arguments = arguments;
    }

    public ArgumentValueSet(String... values) {
        _arguments = new ArrayList<>(values.length);
        for (String value : values) {
            _arguments.add(new StringArgument(value));
        }
    }

    public ArgumentValueSet(List<String> values) {
        _arguments = new ArrayList<>(values.size());
        for (String value : values) {
            _arguments.add(new StringArgument(value));
        }
    }

    public ArgumentValueSet(long[] values) {
        _arguments = new ArrayList<>(values.length);
        for (long value : values) {
            _arguments.add(new IntegerArgument(value));
        }
    }

    /**
     * Each Long is unboxed into a long, so a null element throws NullPointerException. The order
     * of the arguments follows the set's iterator.
     */
    public ArgumentValueSet(Set<Long> values) {
        _arguments = new ArrayList<>(values.size());
        for (long value : values) {
            _arguments.add(new IntegerArgument(value));
        }
    }

    public ArgumentValueSet(double[] values) {
        _arguments = new ArrayList<>(values.length);
        for (double value : values) {
            _arguments.add(new FloatArgument(value));
        }
    }

    public ArgumentValueSet(BigDecimal... values) {
        _arguments = new ArrayList<>(values.length);
        for (BigDecimal value : values) {
            _arguments.add(new BigDecimalArgument(value));
        }
    }

    public ArgumentValueSet(DateTime... values) {
        _arguments = new ArrayList<>(values.length);
        for (DateTime value : values) {
            _arguments.add(new DateTimeArgument(value));
        }
    }

    @Override
    public void buildSql(SqlStringBuilder builder, DatabaseVendorType vendor) {

        // The separator is written only when another element follows. Three arguments give "a, b,
        // c" with no trailing comma, and an empty set writes nothing at all.
        Iterator<Argument> it = _arguments.iterator();
        while (it.hasNext()) {
            Argument literal = it.next();
            literal.buildSql(builder, vendor);
            if (it.hasNext()) {
                builder.build(", ");
            }
        }
    }
}
