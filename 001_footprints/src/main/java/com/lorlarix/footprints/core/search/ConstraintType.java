/*
 * Lists the comparison kinds a search constraint can use. Each constant carries a fixed integer
 * code, a SimpleOperator used to build criteria (which may be null), and a string key. The two
 * parse methods turn a stored code or key back into a constant by scanning values() in order, and
 * return null when nothing matches. The static list helpers group constants by substrings of their
 * Java names, so renaming a constant can move it into or out of the relative or range lists. The
 * string key can be replaced at run time through a package-private setter, and every lookup then
 * sees the new key.
 */
package com.lorlarix.footprints.core.search;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.core.dataaccess.criteria.object.SimpleOperator;

import java.util.List;

public enum ConstraintType
{
    /**
     * Codes are not ordinals. GREATER_EQUALS_THAN is 6 but is declared before LESS_THAN, which is
     * 5, so a stored code must be resolved with parse(int) and never with values()[n].
     */
    CONTAINS(1, SimpleOperator.LIKE, "contains"),
    WILDCARD(2, SimpleOperator.LIKE, "wildcard"),
    EQUALS(3, SimpleOperator.EQUALS, "isEqual"),
    GREATER_THAN(4, SimpleOperator.GREATER, "greaterThan"),
    GREATER_EQUALS_THAN(6, SimpleOperator.GREATEREQUAL, "greaterThanOrEqual"),
    LESS_THAN(5, SimpleOperator.LESS, "lessThan"),
    LESS_EQUALS_THAN(7, SimpleOperator.LESSEQUAL, "lessThanOrEqual"),
    IN(8, SimpleOperator.IN, "in"),
    NOT_CONTAINS(9, SimpleOperator.NOTCONTAIN, "doesNotContain"),
    NOT_EQUALS(10, SimpleOperator.NOTEQUAL, "isNotEqual"),
    /**
     * CONTAINS, WILDCARD, ENDS_WITH, BEGINS_WITH and KEYWORD all share LIKE, so the operator alone
     * cannot tell them apart; only the code or the key can.
     */
    ENDS_WITH(11, SimpleOperator.LIKE, "endsWith"),
    BEGINS_WITH(12, SimpleOperator.LIKE, "beginsWith"),
    /**
     * IS_EMPTY and NOT_EMPTY reuse EQUALS and NOTEQUAL, the same operators as EQUALS and
     * NOT_EQUALS, so callers must branch on the constant itself.
     */
    IS_EMPTY(13, SimpleOperator.EQUALS, "isEmpty"),
    NOT_EMPTY(14, SimpleOperator.NOTEQUAL, "isNotEmpty"),
    /**
     * Constants built with a null operator return null from getOperator, so any caller that reads
     * the operator must handle them separately.
     */
    BETWEEN(15, null, "between"),
    EXACT_DATE_TIME(16, null, "exactDateTime"),
    /**
     * Each AGE_ comparison carries the operator opposite to its name: AGE_IS_GREATER maps to LESS,
     * and AGE_IS_LESS maps to GREATER. AGE_IS_EQUAL and AGE_IS_NOT_EQUAL keep EQUALS and NOTEQUAL.
     */
    AGE_IS_GREATER_THAN_EQUAL(17, SimpleOperator.LESSEQUAL, "ageOfTicketIsGreaterThanOrEqual"),
    AGE_IS_GREATER(18, SimpleOperator.LESS, "ageOfTicketIsGreaterThan"),
    AGE_IS_LESS(19, SimpleOperator.GREATER, "ageOfTicketIsLessThan"),
    AGE_IS_LESS_THAN_EQUAL(20, SimpleOperator.GREATEREQUAL, "ageOfTicketIsLessThanOrEqual"),
    AGE_IS_EQUAL(21, SimpleOperator.EQUALS, "ageOfTicketIsEqual"),
    AGE_IS_NOT_EQUAL(22, SimpleOperator.NOTEQUAL, "ageOfTicketIsNotEqual"),
    KEYWORD(23, SimpleOperator.LIKE, "keyword"),
    LINKING_EVERY(24, null, "linkingEvery"),
    LINKING_ANY(25, null, "linkingAny"),
    LINKING_PARTICIPATE_IN(26, null, "linkingParticipateIn"),
    IS_EQUAL_MULTISELECT(27, SimpleOperator.EQUALS, "isEqualMultiselect"),
    IS_ASSIGNED(28, null, "isAssigned"),
    NOT_ASSIGNED(29, null, "isNotAssigned"),
    ANY_ASSIGNMENT(30, null, "anyAssignments"),
    NO_ASSIGNMENTS(31, null, "noAssignments"),
    IS_APPROVER(32, null, "isApprover"),
    /**
     * Codes 33 through 55 are the 23 constants whose names contain "_RANGE", and they make up the
     * list returned by getRangeConstraintTypes.
     */
    YESTERDAY_RANGE(33, null, "yesterdayRange"),
    TODAY_RANGE(34, null, "todayRange"),
    DAY_BEFORE_YESTERDAY_RANGE(35, null, "dayBeforyesterdayRange"),
    THIS_WEEK_RANGE(36, null, "thisWeekRange"),
    THIS_WEEKS_MONDAY_RANGE(37, null, "thisWeeksMondayRange"),
    THIS_WEEKS_TUESDAY_RANGE(38, null, "thisWeeksTuesdayRange"),
    THIS_WEEKS_WEDNESDAY_RANGE(39, null, "thisWeeksWednesdayRange"),
    THIS_WEEKS_THURSDAY_RANGE(40, null, "thisWeeksThursdayRange"),
    THIS_WEEKS_FRIDAY_RANGE(41, null, "thisWeeksFridayRange"),
    THIS_WEEKS_SATURDAY_RANGE(42, null, "thisWeeksSaturdayRange"),
    THIS_WEEKS_SUNDAY_RANGE(43, null, "thisWeeksSundayRange"),
    THIS_MONTH_RANGE(44, null, "thisMonthRange"),
    WEEK_BEFORE_LAST_WEEK_RANGE(45, null, "weekBeforeLastWeekRange"),
    MONTH_BEFORE_LAST_MONTH_RANGE(46, null, "monthBeforeLastMonthRange"),
    LAST_WEEK_RANGE(47, null, "lastWeekRange"),
    LAST_WEEKS_MONDAY_RANGE(48, null, "lastWeeksMondayRange"),
    LAST_WEEKS_TUESDAY_RANGE(49, null, "lastWeeksTuesdayRange"),
    LAST_WEEKS_WEDNESDAY_RANGE(50, null, "lastWeeksWednesdayRange"),
    LAST_WEEKS_THURSDAY_RANGE(51, null, "lastWeeksThursdayRange"),
    LAST_WEEKS_FRIDAY_RANGE(52, null, "lastWeeksFridayRange"),
    LAST_WEEKS_SATURDAY_RANGE(53, null, "lastWeeksSaturdayRange"),
    LAST_WEEKS_SUNDAY_RANGE(54, null, "lastWeeksSundayRange"),
    LAST_MONTH_RANGE(55, null, "lastMonthRange"),
    /**
     * This name starts with "RANGE_" and has no "_RANGE" inside it, so getRangeConstraintTypes
     * leaves it out.
     */
    RANGE_DATE_TIME(56, null, "rangeDateTime"),
    USER_BASED_EQUALS(57, SimpleOperator.EQUALS, "userBasedEquals"),
    USER_BASED_NOT_EQUALS(58, SimpleOperator.NOTEQUAL, "userBasedNotEquals"),
    ANY_CUSTOMER(59, null, "anyCustomer"),
    ANY_AGENT(60, null, "anyAgent"),
    SPECIFIC_USER(61, null, "specificUser"),
    SPECIFIC_AGENT(62, null, "specificAgent"),
    NOT_WILDCARD(63, SimpleOperator.NOT_LIKE, "notWildcard"),
    AFTER(64, SimpleOperator.GREATER, "isAfter"),
    BEFORE(65, SimpleOperator.LESS, "isBefore"),
    NOT_IN(66, SimpleOperator.NOT_IN, "notIn"),
    NOT_APPROVER(67, null, "isNotApprover"),
    ID(68, null, "ID"),

    // relative date constraints
    DATE_TIME_RELATIVE(69, null, "relativeDateTime"),
    /**
     * Group constants ending in _RELATIVE, such as this one and DATE_TIME_RELATIVE, do not contain
     * "RELATIVE_". getRelativeConstraintTypes therefore skips them and returns only the six unit
     * constants under each of the six groups, 36 in all.
     */
    DURING_PREVIOUS_RELATIVE(70, null, "duringThePreviousDateTimeGroup"),
    RELATIVE_DURING_PREVIOUS_MINUTES(71, null, "duringThePreviousMinutes"),
    RELATIVE_DURING_PREVIOUS_HOURS(72, null, "duringThePreviousHours"),
    RELATIVE_DURING_PREVIOUS_DAYS(73, null, "duringThePreviousDays"),
    RELATIVE_DURING_PREVIOUS_WEEKS(74, null, "duringThePreviousWeeks"),
    RELATIVE_DURING_PREVIOUS_MONTHS(75, null, "duringThePreviousMonths"),
    RELATIVE_DURING_PREVIOUS_YEARS(76, null, "duringThePreviousYears"),
    OCCURRED_AT_LEAST_RELATIVE(77, null, "occurredAtLeastDateTimeGroup"),
    RELATIVE_OCCURRED_AT_LEAST_MINUTES(78, null, "occurredAtLeastMinutes"),
    RELATIVE_OCCURRED_AT_LEAST_HOURS(79, null, "occurredAtLeastHours"),
    RELATIVE_OCCURRED_AT_LEAST_DAYS(80, null, "occurredAtLeastDays"),
    RELATIVE_OCCURRED_AT_LEAST_WEEKS(81, null, "occurredAtLeastWeeks"),
    RELATIVE_OCCURRED_AT_LEAST_MONTHS(82, null, "occurredAtLeastMonths"),
    RELATIVE_OCCURRED_AT_LEAST_YEARS(83, null, "occurredAtLeastYears"),
    OCCURRED_EXACTLY_RELATIVE(84, null, "occurredExactlyDateTimeGroup"),
    RELATIVE_OCCURRED_EXACTLY_MINUTES(85, null, "occurredExactlyMinutes"),
    RELATIVE_OCCURRED_EXACTLY_HOURS(86, null, "occurredExactlyHours"),
    RELATIVE_OCCURRED_EXACTLY_DAYS(87, null, "occurredExactlyDays"),
    RELATIVE_OCCURRED_EXACTLY_WEEKS(88, null, "occurredExactlyWeeks"),
    RELATIVE_OCCURRED_EXACTLY_MONTHS(89, null, "occurredExactlyMonths"),
    RELATIVE_OCCURRED_EXACTLY_YEARS(90, null, "occurredExactlyYears"),
    OCCURS_EXACTLY_RELATIVE(91, null, "occursInExactlyDateTimeGroup"),
    RELATIVE_OCCURS_EXACTLY_MINUTES(92, null, "occursInExactlyMinutes"),
    RELATIVE_OCCURS_EXACTLY_HOURS(93, null, "occursInExactlyHours"),
    RELATIVE_OCCURS_EXACTLY_DAYS(94, null, "occursInExactlyDays"),
    RELATIVE_OCCURS_EXACTLY_WEEKS(95, null, "occursInExactlyWeeks"),
    RELATIVE_OCCURS_EXACTLY_MONTHS(96, null, "occursInExactlyMonths"),
    RELATIVE_OCCURS_EXACTLY_YEARS(97, null, "occursInExactlyYears"),
    WITHIN_NEXT_RELATIVE(98, null, "withinTheNextDateTimeGroup"),
    RELATIVE_WITHIN_NEXT_MINUTES(99, null, "withinTheNextMinutes"),
    RELATIVE_WITHIN_NEXT_HOURS(100, null, "withinTheNextHours"),
    RELATIVE_WITHIN_NEXT_DAYS(101, null, "withinTheNextDays"),
    RELATIVE_WITHIN_NEXT_WEEKS(102, null, "withinTheNextWeeks"),
    RELATIVE_WITHIN_NEXT_MONTHS(103, null, "withinTheNextMonths"),
    RELATIVE_WITHIN_NEXT_YEARS(104, null, "withinTheNextYears"),
    OCCURS_AT_LEAST_RELATIVE(105, null, "occursInAtLeastDateTimeGroup"),
    RELATIVE_OCCURS_AT_LEAST_MINUTES(106, null, "occursInAtLeastMinutes"),
    RELATIVE_OCCURS_AT_LEAST_HOURS(107, null, "occursInAtLeastHours"),
    RELATIVE_OCCURS_AT_LEAST_DAYS(108, null, "occursInAtLeastDays"),
    RELATIVE_OCCURS_AT_LEAST_WEEKS(109, null, "occursInAtLeastWeeks"),
    RELATIVE_OCCURS_AT_LEAST_MONTHS(110, null, "occursInAtLeastMonths"),
    RELATIVE_OCCURS_AT_LEAST_YEARS(111, null, "occursInAtLeastYears");

    ConstraintType(int value, SimpleOperator operator, String genericOperator)
    {
        _intValue = value;
        _operator = operator;
        _genericOperator = genericOperator;
    }

    /**
     * Checks each constant in declaration order and returns the one whose code equals value. An
     * unused code, such as 0 or 112, returns null.
     */
    public static ConstraintType parse(int value)
    {
        for (ConstraintType type : ConstraintType.values())
        {
            if (type.getIntValue() == value)
                return type;
        }

        return null;
    }
    
    /**
     * The match is exact and case-sensitive against the key, so "Contains" returns null while
     * "contains" returns CONTAINS. A null value matches nothing and also returns null.
     */
    public static ConstraintType parse(String value)
    {
        for (ConstraintType type : ConstraintType.values())
        {
            if (type.getGenericOperator().equals(value))
                return type;
        }
        
        return null;
    }
    
    /**
     * Builds a new mutable list with one key per constant, in declaration order, so it may contain
     * duplicates if setGenericOperator has made two keys equal.
     */
    public static List<String> getGenericOperators () {
        List<String> returnValue = Lists.newArrayList();
        for(ConstraintType ct : values()) {
            returnValue.add(ct.getGenericOperator());
        }
        return returnValue;
    }
    
    /**
     * A name-substring test decides membership. A new constant whose name contains "RELATIVE_"
     * joins this list automatically.
     */
    public static List<ConstraintType> getRelativeConstraintTypes () {
        List<ConstraintType> returnValue = Lists.newArrayList();
        for(ConstraintType ct : values()) {
            if(ct.name().contains("RELATIVE_"))
                returnValue.add(ct);
        } 
        return returnValue;
    }
    
    /**
     * Membership is decided the same way, by the substring "_RANGE" in the constant's name.
     */
    public static List<ConstraintType> getRangeConstraintTypes () {
        List<ConstraintType> returnValue = Lists.newArrayList();
        for(ConstraintType ct : values()) {
            if(ct.name().contains("_RANGE"))
                returnValue.add(ct);
        }
        return returnValue;
    }

    public int getIntValue()
    {
        return _intValue;
    }

    public String getGenericOperator()
    {
        return _genericOperator;
    }

    /**
     * Enum constants are single shared instances, so this change affects every caller,
     * parse(String) and getGenericOperators included.
     */
    void setGenericOperator(String genericOperator)
    {
        _genericOperator = genericOperator;
    }

    public SimpleOperator getOperator()
    {
        return _operator;
    }

    private SimpleOperator _operator;
    private int _intValue;
    private String _genericOperator;
}
