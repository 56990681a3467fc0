/*
 * The error codes of PIM synchronization, as a closed set of constants. Through ErrorCodeValue,
 * each carries a code of the form Business.CalendarPimSync.NNN and a default message, and is
 * thrown inside CalendarPimSyncServiceException. The codes run from 001 to 038 in alphabetical
 * order of the constant names. A message containing {0} expects one parameter, passed through one
 * of the exception's parameter constructors.
 */
package com.lorlarix.footprints.business.calendar.pimsync;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

/**
 * Error codes of the PIM (Exchange) synchronization.
 */
public final class CalendarPimSyncServiceErrorCode extends ErrorCode {

    /**
     * Fixes the version of the serialized form.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Search failure for appointments; contacts and tasks have their own search codes, 017 and
     * 031.
     */
    @ErrorCodeValue(code = "Business.CalendarPimSync.001", defaultMessage = "Could not search the appointments on the mail server.")
    public static final CalendarPimSyncServiceErrorCode APPOINTMENTS_SEARCH_ERROR = new CalendarPimSyncServiceErrorCode();

    /**
     * Thrown with one parameter: the appointment that was not found.
     */
    @ErrorCodeValue(code = "Business.CalendarPimSync.002", defaultMessage = "The appointment ({0}) was not found on the mail server.")
    public static final CalendarPimSyncServiceErrorCode APPOINTMENT_NOT_FOUND = new CalendarPimSyncServiceErrorCode();

    /**
     * Connection failure on the OAuth path; it takes no parameter, unlike
     * CANNOT_CONNECT_TO_SERVER.
     */
    @ErrorCodeValue(code = "Business.CalendarPimSync.003", defaultMessage = "Could not connect to the mail server with OAuth.")
    public static final CalendarPimSyncServiceErrorCode CANNOT_CONNECT_TO_EMAIL_SERVER_OAUTH = new CalendarPimSyncServiceErrorCode();

    /**
     * Thrown with one parameter: the server that could not be reached.
     */
    @ErrorCodeValue(code = "Business.CalendarPimSync.004", defaultMessage = "Could not connect to the mail server ({0}).")
    public static final CalendarPimSyncServiceErrorCode CANNOT_CONNECT_TO_SERVER = new CalendarPimSyncServiceErrorCode();

    /**
     * The first of the create codes, 005 to 008, one per kind of item: appointment, contact,
     * subscription and task.
     */
    @ErrorCodeValue(code = "Business.CalendarPimSync.005", defaultMessage = "Could not create the appointment on the mail server.")
    public static final CalendarPimSyncServiceErrorCode CANNOT_CREATE_APPOINTMENT = new CalendarPimSyncServiceErrorCode();

    /**
     * Create code for contacts; it takes no parameter.
     */
    @ErrorCodeValue(code = "Business.CalendarPimSync.006", defaultMessage = "Could not create the contact on the mail server.")
    public static final CalendarPimSyncServiceErrorCode CANNOT_CREATE_CONTACT = new CalendarPimSyncServiceErrorCode();

    /**
     * Create code for subscriptions, the failure case of
     * CalendarPimSyncManager.createSubscription.
     */
    @ErrorCodeValue(code = "Business.CalendarPimSync.007", defaultMessage = "Could not create the subscription on the mail server.")
    public static final CalendarPimSyncServiceErrorCode CANNOT_CREATE_SUBSCRIPTION = new CalendarPimSyncServiceErrorCode();

    /**
     * Create code for tasks; it takes no parameter.
     */
    @ErrorCodeValue(code = "Business.CalendarPimSync.008", defaultMessage = "Could not create the task on the mail server.")
    public static final CalendarPimSyncServiceErrorCode CANNOT_CREATE_TASK = new CalendarPimSyncServiceErrorCode();

    /**
     * The first of the delete codes, 009 to 012, in the same item order as the create codes.
     */
    @ErrorCodeValue(code = "Business.CalendarPimSync.009", defaultMessage = "Could not delete the appointment on the mail server.")
    public static final CalendarPimSyncServiceErrorCode CANNOT_DELETE_APPOINTMENT = new CalendarPimSyncServiceErrorCode();

    /**
     * Delete code for contacts.
     */
    @ErrorCodeValue(code = "Business.CalendarPimSync.010", defaultMessage = "Could not delete the contact on the mail server.")
    public static final CalendarPimSyncServiceErrorCode CANNOT_DELETE_CONTACT = new CalendarPimSyncServiceErrorCode();

    /**
     * Delete code for subscriptions, the failure case of
     * CalendarPimSyncManager.deleteSubscription.
     */
    @ErrorCodeValue(code = "Business.CalendarPimSync.011", defaultMessage = "Could not delete the subscription on the mail server.")
    public static final CalendarPimSyncServiceErrorCode CANNOT_DELETE_SUBSCRIPTION = new CalendarPimSyncServiceErrorCode();

    /**
     * Delete code for tasks.
     */
    @ErrorCodeValue(code = "Business.CalendarPimSync.012", defaultMessage = "Could not delete the task on the mail server.")
    public static final CalendarPimSyncServiceErrorCode CANNOT_DELETE_TASK = new CalendarPimSyncServiceErrorCode();

    /**
     * Thrown with one parameter: the date text that could not be parsed.
     */
    @ErrorCodeValue(code = "Business.CalendarPimSync.013", defaultMessage = "Could not parse the date ({0}).")
    public static final CalendarPimSyncServiceErrorCode CANNOT_PARSE_DATE = new CalendarPimSyncServiceErrorCode();

    /**
     * Failure to read an item's details; it takes no parameter.
     */
    @ErrorCodeValue(code = "Business.CalendarPimSync.014", defaultMessage = "Could not read the item details from the mail server.")
    public static final CalendarPimSyncServiceErrorCode CANNOT_RETRIEVE_ITEM_DETAILS = new CalendarPimSyncServiceErrorCode();

    /**
     * Update codes exist only for appointments and tasks, 015 and 016.
     */
    @ErrorCodeValue(code = "Business.CalendarPimSync.015", defaultMessage = "Could not update the appointment on the mail server.")
    public static final CalendarPimSyncServiceErrorCode CANNOT_UPDATE_APPOINTMENT = new CalendarPimSyncServiceErrorCode();

    /**
     * Update code for tasks.
     */
    @ErrorCodeValue(code = "Business.CalendarPimSync.016", defaultMessage = "Could not update the task on the mail server.")
    public static final CalendarPimSyncServiceErrorCode CANNOT_UPDATE_TASK = new CalendarPimSyncServiceErrorCode();

    /**
     * Search failure for contacts.
     */
    @ErrorCodeValue(code = "Business.CalendarPimSync.017", defaultMessage = "Could not search the contacts on the mail server.")
    public static final CalendarPimSyncServiceErrorCode CONTACTS_SEARCH_ERROR = new CalendarPimSyncServiceErrorCode();

    /**
     * Thrown with one parameter naming the user. It differs from INCORRECT_PRIMARY_EMAIL, where an
     * address exists but is rejected.
     */
    @ErrorCodeValue(code = "Business.CalendarPimSync.018", defaultMessage = "Could not find the primary e-mail address of the user ({0}).")
    public static final CalendarPimSyncServiceErrorCode COULD_NOT_FIND_PRIMARY_EMAIL = new CalendarPimSyncServiceErrorCode();

    /**
     * One of three internal-error codes split by server kind: Exchange here, a general mail server
     * in 020 and Office 365 in 030.
     */
    @ErrorCodeValue(code = "Business.CalendarPimSync.019", defaultMessage = "The Exchange server returned an internal error.")
    public static final CalendarPimSyncServiceErrorCode EXCHANGE_500_ERROR = new CalendarPimSyncServiceErrorCode();

    /**
     * The generic mail-server variant of the internal-error codes.
     */
    @ErrorCodeValue(code = "Business.CalendarPimSync.020", defaultMessage = "The mail server returned an internal error.")
    public static final CalendarPimSyncServiceErrorCode GENERAL_500_ERROR = new CalendarPimSyncServiceErrorCode();

    /**
     * Thrown with one parameter: the synchronization information that is not supported.
     */
    @ErrorCodeValue(code = "Business.CalendarPimSync.021", defaultMessage = "Unsupported synchronization information ({0}).")
    public static final CalendarPimSyncServiceErrorCode ILLEGAL_PIM_INFORMATION_ARGUMENT = new CalendarPimSyncServiceErrorCode();

    /**
     * Thrown with one parameter: the rejected address.
     */
    @ErrorCodeValue(code = "Business.CalendarPimSync.022", defaultMessage = "The primary e-mail address ({0}) is not correct.")
    public static final CalendarPimSyncServiceErrorCode INCORRECT_PRIMARY_EMAIL = new CalendarPimSyncServiceErrorCode();

    /**
     * Thrown with one parameter: the setting whose value is invalid.
     */
    @ErrorCodeValue(code = "Business.CalendarPimSync.023", defaultMessage = "The synchronization setting ({0}) is not valid.")
    public static final CalendarPimSyncServiceErrorCode INVALID_CONFIGURATION_VALUE = new CalendarPimSyncServiceErrorCode();

    /**
     * Thrown with one parameter: the malformed server address. UNKNOWN_SERVER_HOST is the code for
     * a host that is unknown.
     */
    @ErrorCodeValue(code = "Business.CalendarPimSync.024", defaultMessage = "The server address ({0}) is not valid.")
    public static final CalendarPimSyncServiceErrorCode INVALID_IP_ADDRESS_SYNTAX = new CalendarPimSyncServiceErrorCode();

    /**
     * Thrown with one parameter: the service type that is not supported.
     */
    @ErrorCodeValue(code = "Business.CalendarPimSync.025", defaultMessage = "Unsupported synchronization service type ({0}).")
    public static final CalendarPimSyncServiceErrorCode INVALID_PIM_SERVICE_TYPE = new CalendarPimSyncServiceErrorCode();

    /**
     * Failure while copying item properties; it takes no parameter.
     */
    @ErrorCodeValue(code = "Business.CalendarPimSync.026", defaultMessage = "Could not copy the item properties.")
    public static final CalendarPimSyncServiceErrorCode ITEM_PROPERTIES_COPY_ERROR = new CalendarPimSyncServiceErrorCode();

    /**
     * Failure while reading the synchronization jobs; it takes no parameter.
     */
    @ErrorCodeValue(code = "Business.CalendarPimSync.027", defaultMessage = "Could not read the synchronization jobs.")
    public static final CalendarPimSyncServiceErrorCode ITEM_READER_ERROR = new CalendarPimSyncServiceErrorCode();

    /**
     * Impersonation codes are split by server kind: Exchange here, Office 365 in 029.
     */
    @ErrorCodeValue(code = "Business.CalendarPimSync.028", defaultMessage = "The account has no impersonation rights on the Exchange server.")
    public static final CalendarPimSyncServiceErrorCode NO_EXCHANGE_IMPERSONATION_RIGHTS = new CalendarPimSyncServiceErrorCode();

    /**
     * The Office 365 variant of the impersonation code.
     */
    @ErrorCodeValue(code = "Business.CalendarPimSync.029", defaultMessage = "The account has no impersonation rights on Office 365.")
    public static final CalendarPimSyncServiceErrorCode NO_OFFICE365_IMPERSONATION_RIGHTS = new CalendarPimSyncServiceErrorCode();

    /**
     * The Office 365 variant of the internal-error codes.
     */
    @ErrorCodeValue(code = "Business.CalendarPimSync.030", defaultMessage = "Office 365 returned an internal error.")
    public static final CalendarPimSyncServiceErrorCode OFFICE365_500_ERROR = new CalendarPimSyncServiceErrorCode();

    /**
     * Search failure for tasks.
     */
    @ErrorCodeValue(code = "Business.CalendarPimSync.031", defaultMessage = "Could not search the tasks on the mail server.")
    public static final CalendarPimSyncServiceErrorCode TASKS_SEARCH_ERROR = new CalendarPimSyncServiceErrorCode();

    /**
     * The catch-all code; it takes no parameter.
     */
    @ErrorCodeValue(code = "Business.CalendarPimSync.032", defaultMessage = "An unexpected synchronization error occurred.")
    public static final CalendarPimSyncServiceErrorCode UNEXPECTED_ERROR = new CalendarPimSyncServiceErrorCode();

    /**
     * Thrown with one parameter: the host name.
     */
    @ErrorCodeValue(code = "Business.CalendarPimSync.033", defaultMessage = "The mail server host ({0}) is unknown.")
    public static final CalendarPimSyncServiceErrorCode UNKNOWN_SERVER_HOST = new CalendarPimSyncServiceErrorCode();

    /**
     * Takes no parameter; the message covers the missing settings as a whole.
     */
    @ErrorCodeValue(code = "Business.CalendarPimSync.034", defaultMessage = "The mail server connection settings are not specified.")
    public static final CalendarPimSyncServiceErrorCode UNSPECIFIED_CONNECTION_SETTINGS = new CalendarPimSyncServiceErrorCode();

    /**
     * The first of four unsupported-type codes, 035 to 038; each takes the type as its one
     * parameter.
     */
    @ErrorCodeValue(code = "Business.CalendarPimSync.035", defaultMessage = "Unsupported appointment type ({0}).")
    public static final CalendarPimSyncServiceErrorCode UNSUPPORTED_APPOINTMENT_TYPE = new CalendarPimSyncServiceErrorCode();

    /**
     * Unsupported-type code for contacts.
     */
    @ErrorCodeValue(code = "Business.CalendarPimSync.036", defaultMessage = "Unsupported contact type ({0}).")
    public static final CalendarPimSyncServiceErrorCode UNSUPPORTED_CONTACT_TYPE = new CalendarPimSyncServiceErrorCode();

    /**
     * Unsupported-type code for subscriptions.
     */
    @ErrorCodeValue(code = "Business.CalendarPimSync.037", defaultMessage = "Unsupported subscription type ({0}).")
    public static final CalendarPimSyncServiceErrorCode UNSUPPORTED_SUBSCRIPTION_TYPE = new CalendarPimSyncServiceErrorCode();

    /**
     * Unsupported-type code for tasks.
     */
    @ErrorCodeValue(code = "Business.CalendarPimSync.038", defaultMessage = "Unsupported task type ({0}).")
    public static final CalendarPimSyncServiceErrorCode UNSUPPORTED_TASK_TYPE = new CalendarPimSyncServiceErrorCode();

    /**
     * Private, and the class is final, so the constants above are the only instances of this type.
     */
    private CalendarPimSyncServiceErrorCode() {
    }
}
