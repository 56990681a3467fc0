/*
 * Compares two rule operand values with one of six operators, chosen by its symbol. compareValues
 * first coerces both sides: numbers and numeric strings become doubles, and Joda DateTime and
 * LocalDate pairs are compared directly. When a date on the left meets a string on the right, the
 * string is parsed before comparing. Each constant overrides at most the three typed comparisons
 * (double, DateTime, LocalDate), whose defaults test equality. The inclusive operators combine the
 * strict one with equality, and the not-equals operator negates the whole equality result.
 */
package com.lorlarix.footprints.core.rule;

import com.lorlarix.footprints.infrastructure.utility.common.DateTimeZoneUtils;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.text.ParseException;

import org.apache.commons.lang3.math.NumberUtils;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

public enum EqualityOperation {
    EqualsOperation("=="),

    NotEqualsOperation("!=") {
        @Override
        public boolean compareValues(Object one, Object two) {
            // Negates the full coercion path, so a null on either side, which makes the shared
            // check false, makes this operator true.
            return !super.compareValues(one, two);
        }
    },

    GreaterOperation(">") {
        @Override
        public boolean compareDoubleValues(Double one, Double two) {
            return one.compareTo(two) > 0;
        }

        @Override
        public boolean compareDateTimeValues(DateTime one, DateTime two) {
            return one.isAfter(two);
        }

        @Override
        public boolean compareLocalDateValues(LocalDate one, LocalDate two) {
            return one.isAfter(two);
        }
    },

    LessOperation("<") {
        @Override
        public boolean compareDoubleValues(Double one, Double two) {
            return one.compareTo(two) < 0;
        }

        @Override
        public boolean compareDateTimeValues(DateTime one, DateTime two) {
            return one.isBefore(two);
        }

        @Override
        public boolean compareLocalDateValues(LocalDate one, LocalDate two) {
            return one.isBefore(two);
        }
    },

    GreaterEqualsOperation(">=") {
        @Override
        public boolean compareDoubleValues(Double one, Double two) {
            // The inclusive form combines the strict operator with equality; e.g. 3.0 and 3.0 fail
            // Greater but pass Equals, giving true.
            return GreaterOperation.compareDoubleValues(one, two) || EqualsOperation.compareDoubleValues(one, two);
        }

        @Override
        public boolean compareDateTimeValues(DateTime one, DateTime two) {
            return GreaterOperation.compareDateTimeValues(one, two) || EqualsOperation.compareDateTimeValues(one, two);
        }

        @Override
        public boolean compareLocalDateValues(LocalDate one, LocalDate two) {
            return GreaterOperation.compareLocalDateValues(one, two) || EqualsOperation.compareLocalDateValues(one, two);
        }
    },

    LessEqualsOperation("<=") {
        @Override
        public boolean compareDoubleValues(Double one, Double two) {
            return LessOperation.compareDoubleValues(one, two) || EqualsOperation.compareDoubleValues(one, two);
        }

        @Override
        public boolean compareDateTimeValues(DateTime one, DateTime two) {
            return LessOperation.compareDateTimeValues(one, two) || EqualsOperation.compareDateTimeValues(one, two);
        }

        @Override
        public boolean compareLocalDateValues(LocalDate one, LocalDate two) {
            return LessOperation.compareLocalDateValues(one, two) || EqualsOperation.compareLocalDateValues(one, two);
        }
    };

    private static final Log LOG = LogFactory.getLog();

    /**
     * Operator symbol matched by getOperation; the enum constant names play no part in lookup.
     */
    private String _code;

    private EqualityOperation(String op) {
        _code = op;
    }

    /**
     * Looks up by symbol, e.g. ">=" yields GreaterEqualsOperation; an unknown or null symbol
     * throws UnsupportedOperationException carrying the given text.
     */
    public static EqualityOperation getOperation(String name) {
        for (EqualityOperation operation : EqualityOperation.values()) {
            if (operation._code.equals(name)) {
                return operation;
            }
        }
        throw new UnsupportedOperationException(name);
    }

    public boolean compareValues(Object one, Object two) {

        // Null on either side ends the comparison as false here; only NotEqualsOperation turns
        // that into true.
        if (null == one || null == two) {
            return false;
        }

        // do check on numbers
        Double doubleOne = getDouble(one);
        Double doubleTwo = getDouble(two);

        // Numeric coercion comes first, so "10" and the Integer 10 both become 10.0 and compare as
        // numbers before any type-based branch is tried.
        if (null != doubleTwo && null != doubleOne) {
            return compareDoubleValues(doubleOne, doubleTwo);
        }

        // check on DateTimes
        if (one instanceof DateTime && two instanceof DateTime) {
            return compareDateTimeValues((DateTime) one, (DateTime) two);
        }

        if (one instanceof LocalDate && two instanceof LocalDate) {
            return compareLocalDateValues((LocalDate) one, (LocalDate) two);
        }

        // A DateTime against text reads the text as ISO-8601 in UTC; text that fails to parse
        // falls back to equals between the DateTime and the raw String.
        if (one instanceof DateTime && two instanceof String) {

            try {

                // convert date to DateTime
                DateTime twoDateTime = DateTimeZoneUtils.convertIso8601StringToDateTime((String) two,
                        DateTimeZoneUtils.getUtcTimeZone());

                return compareDateTimeValues((DateTime) one, twoDateTime);
            }
            catch (ParseException ex) {
                // fall back to plain equality
                return areObjectsEqual(one, two);
            }
        }

        // check on LocalDates
        if (one instanceof LocalDate && two instanceof String) {

            try {

                // Only the yyyy-MM-dd pattern is accepted; Joda signals a string in any other form
                // with IllegalArgumentException, caught below.
                LocalDate twoDate = DateTimeFormat.forPattern("yyyy-MM-dd").parseLocalDate((String) two);
                return compareLocalDateValues((LocalDate) one, twoDate);
            }
            catch (IllegalArgumentException ex) {
                // fall back to plain equality
                return areObjectsEqual(one, two);
            }
        }

        // check if both supports to compare
        if (one instanceof String && two instanceof String) {

            // Non-numeric strings reach this point and are matched case-insensitively, so "Open"
            // equals "OPEN".
            return String.valueOf(one).equalsIgnoreCase(String.valueOf(two));
        }

        // Mixed types fall back to comparing toString output exactly; e.g. Boolean.TRUE against
        // "TRUE" compares "true" with "TRUE" and is false.
        if (!one.getClass().equals(two.getClass())) {
            // there is no "normal" way to compare these two elements, so convert to strings and compare that way
            String stringOne = one.toString();
            String stringTwo = two.toString();
            return areObjectsEqual(stringOne, stringTwo);
        }

        return areObjectsEqual(one, two);
    }

    private Double getDouble(Object one) {

        Double doubleOne = null;
        if (Number.class.isInstance(one)) {

            doubleOne = ((Number) one).doubleValue();
        }
        else if (String.class.isInstance(one) && NumberUtils.isCreatable(one.toString())) {

            doubleOne = NumberUtils.toDouble(one.toString());
        }

        return doubleOne;
    }

    /**
     * The default typed comparisons test equality; the ordering operators override all three.
     */
    public boolean compareDoubleValues(Double one, Double two) {

        return areObjectsEqual(one, two);
    }

    public boolean compareDateTimeValues(DateTime one, DateTime two) {

        return areObjectsEqual(one, two);
    }

    public boolean compareLocalDateValues(LocalDate one, LocalDate two) {

        return areObjectsEqual(one, two);
    }

    /**
     * Compares two values for equality.
     *
     * @param one first object to compare
     * @param two second object to compare
     * @return true if the objects are equal (one.equals(two)), false otherwise.
     */
    private boolean areObjectsEqual(Object one, Object two) {
        return one.equals(two);
    }
}
