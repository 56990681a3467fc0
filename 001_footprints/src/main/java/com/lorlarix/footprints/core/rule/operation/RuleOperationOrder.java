/*
 * Lists the ordering positions for rule operations: comparison conditions, then the actions block,
 * then LAST_OPERATION. BaseRuleOperation assigns LAST_OPERATION by default until a subclass calls
 * setOrder.
 */
package com.lorlarix.footprints.core.rule.operation;

public enum RuleOperationOrder {
    /**
     * Declaration order fixes each constant's ordinal() and compareTo result, so inserting a
     * constant in the middle moves every later constant.
     */
    CONTAINS,
    IS_EQUAL,
    BEGINS_WITH,
    ENDS_WITH,
    DOES_NOT_CONTAIN,
    IS_NOT_EQUAL,
    GREATER_THAN,
    GREATER_THAN_OR_EQUAL,
    LESS_THAN,
    LESS_THAN_OR_EQUAL,

    IS_EQUAL_MULTISELECT,
    IS_NOT_EQUAL_MULTISELECT,

    AGE_OF_TICKET_IS_EQUAL,
    AGE_OF_TICKET_IS_NOT_EQUAL,
    AGE_OF_TICKET_IS_GREATER_THAN,
    AGE_OF_TICKET_IS_GREATER_THAN_OR_EQUAL,
    AGE_OF_TICKET_IS_LESS_THAN,
    AGE_OF_TICKET_IS_LESS_THAN_OR_EQUAL,

    IS_ASSIGNED,
    IS_NOT_ASSIGNED,

    IS_NOT_EMPTY,
    IS_EMPTY,

    ANY_ASSIGNMENTS,
    NO_ASSIGNMENTS,

    PRIORITY_CHANGED_FROM_TO,

    GREATER_THAN_OTHER,
    PRIORITY_HIGHER_THAN,
    PRIORITY_LOWER_THAN,

    //actions order
    SEND_EMAIL,
    ASSIGN_USER,
    SET_FIELD_VALUE,
    CALCULATE_FIELD_VALUE,
    CREATE_NEW_ITEM,
    SEND_SURVEY,
    SET_COLOR,
    CHANGE_FIELD_VISIBILITY,
    QUEUE_PENDING_ADVANCED_ACTION,
    EXECUTE_PENDING_ADVANCED_ACTION,
    GLOBAL_TICKET_WARNING,
    ACTIVATE_SLM,
    DELETE_ITEM,
    EXEC_EXTERNAL_ACTION,
    SHOW_MESSAGE,
    WRITE_TO_LOG,
    GENERATE_ERROR,

    //Used as a default order for operations that are not overriding it.
    LAST_OPERATION
}
