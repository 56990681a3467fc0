/*
 * Extends RuleOperation with the string codes that identify actions, and with two description
 * methods: which action groups an action belongs to by default, and which subtypes it applies to.
 */
package com.lorlarix.footprints.core.rule.operation;

import java.util.Map;

public interface RuleAction extends RuleOperation {

    //----- Operation codes -----//

    String OPERATION_CODE_ACTION_SET_FIELD_VALUE = "setFieldValue";
    String OPERATION_CODE_ACTION_SET_FIELD_VALUE_VISIBLE_ON_FORM = "setFieldValueVisibleOnForm";
    String OPERATION_CODE_ACTION_ASSIGN_USER = "assignUser";
    String OPERATION_CODE_ACTION_SEND_EMAIL = "sendEmail";
    String OPERATION_CODE_ACTION_SET_COLOR = "setColor";
    String OPERATION_CODE_ACTION_COPY_TO_LINKED = "copyFieldValuesToLinkedItems";
    String OPERATION_CODE_ACTION_ASSIGN_SEQUENCE = "assignSequence";
    String OPERATION_CODE_ACTION_CALCULATE_FIELD_VALUE = "calculateFieldValue";
    String OPERATION_CODE_ACTION_BEGIN_VOTING = "beginVoting";
    String OPERATION_CODE_ACTION_FINISH_VOTING = "finishVoting";
    String OPERATION_CODE_ACTION_SET_ACTIVE_WORKFLOW = "setActiveWorkflow";
    /**
     * The string value is the operation code, and several values differ from their constant names;
     * for example, this one is createNewItem. Changing a value changes the code, while renaming a
     * constant does not.
     */
    String OPERATION_CODE_ACTION_CREATE_NEW_RECORD = "createNewItem";
    String OPERATION_CODE_ACTION_QUEUE_PENDING_ADVANCED_ACTION = "queuePendingAdvancedAction";
    String OPERATION_CODE_ACTION_EXECUTE_PENDING_ADVANCED_ACTION = "executePendingAdvancedAction";
    String OPERATION_CODE_EXEC_EXTERNAL_ACTION = "execExternalAction";
    String OPERATION_CODE_ACTION_SUBSCRIBE_TO_GLOBAL = "subscribeToGlobal";
    String OPERATION_CODE_ACTION_LOOP_CORELATEION_SETUP = "loopCorrelationSetup";
    String OPERATION_CODE_ACTION_LOOP_CORELATEION_UPKEEP = "loopCorrelationUpkeep";
    String OPERATION_CODE_ACTION_RECALCULATE_AFTER_INIT = "recalculateAfterInit";
    String OPERATION_CODE_ACTION_STOP_RULE_FIRING_ON_ERROR = "stopRuleFiringOnError";
    /**
     * The value is globalTicketAlert, not a form of the constant name, so searches for the code
     * must use the string.
     */
    String OPERATION_CODE_ACTION_BROADCAST_MESSAGE = "globalTicketAlert";
    String OPERATION_CODE_ACTION_SHOW_MESSAGE = "showMessage";
    String OPERATION_CODE_ACTION_WRITE_TO_LOG = "writeToLog";
    String OPERATION_CODE_SEND_SURVEY = "sendSurveyTo";
    String OPERATION_CODE_REMOVE_BROADCAST = "removeBroadcast";

    //----- Actions' description -----//

    Map<RuleActionGroup, Boolean> getGroupDefaultValueMap();

    /**
     * The spelling here is getSubtypes, while RuleActionGroup uses getSubTypes.
     */
    String[] getSubtypes();
}
