package com.lorlarix.footprints.business.importing;

import com.lorlarix.footprints.core.domain.core.ImportDataRecord;
import com.lorlarix.footprints.core.domain.core.ImportOperation;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.StackUtils;

import org.springframework.stereotype.Component;

/**
 * Helper used by importing framework classes in order to handle the trace of certain information.
 *
 */
@Component
public class ImportLoggingHelper {

    private static final Log LOG = LogFactory.getLog();

    /**
     * Prints a debug with information about an import record element.
     * @param importOperation
     * @param dataRecord
     * @param message
     * @param messageArguments
     */
    public void debug(ImportOperation importOperation, ImportDataRecord dataRecord, String message, Object... messageArguments) {
        // Every public overload passes null for any context it lacks. Those parts are then left
        // out of the prefix.
        logDebug(null, importOperation, dataRecord, message, messageArguments);
    }

    /**
     * Prints a debug with information about an import operation element.
     * @param importOperation
     * @param message
     * @param messageArguments
     */
    public void debug(ImportOperation importOperation, String message, Object... messageArguments) {
        logDebug(null, importOperation, null, message, messageArguments);

    }

    /**
     * Prints a general debug message.
     * @param message
     * @param messageArguments
     */
    public void debug(String message, Object... messageArguments) {
        logDebug(null, null, null, message, messageArguments);

    }

    /**
     * Prints a debug with information about an import record element, and an exception trace.
     * @param ex
     * @param importOperation
     * @param dataRecord
     * @param message
     * @param messageArguments
     */
    public void debug(Throwable ex, ImportOperation importOperation, ImportDataRecord dataRecord, String message, Object... messageArguments) {
        logDebug(ex, importOperation, dataRecord, message, messageArguments);
    }

    private void logDebug(Throwable ex, ImportOperation importOperation, ImportDataRecord dataRecord, String message, Object... messageArguments) {
        // Only debug is guarded, so the prefix is built only when debug is enabled. Warnings and
        // errors always build it.
        if (LOG.isDebugEnabled()) {
            String prefix = generateMessagePrefix(importOperation, dataRecord);
            // Message arguments are passed on unformatted. Only the prefix is joined to the
            // message text here.
            LOG.debugWithMarker(ex, null, StackUtils.getClassApiCallerMethod(true, null), prefix + message, messageArguments);
        }
    }

    /**
     * Prints a warning with information about an import record element.
     * @param importOperation
     * @param dataRecord
     * @param message
     * @param messageArguments
     */
    public void warn(ImportOperation importOperation, ImportDataRecord dataRecord, String message, Object... messageArguments) {
        logWarning(null, importOperation, dataRecord, message, messageArguments);
    }

    /**
     * Prints a general warning message.
     * @param message
     * @param messageArguments
     */
    public void warn(String message, Object... messageArguments) {
        logWarning(null, null, null, message, messageArguments);
    }

    /**
     * Prints a general warning message, and an exception trace.
     *
     * @param ex
     * @param message
     * @param messageArguments
     */
    public void warn(Throwable ex, String message, Object... messageArguments) {
        logWarning(ex, null, null, message, messageArguments);
    }

    /**
     * Prints a warning with information about an import operation element, and an exception trace.
     *
     * @param ex
     * @param importOperation
     * @param message
     * @param messageArguments
     */
    public void warn(Throwable ex, ImportOperation importOperation, String message, Object... messageArguments) {
        logWarning(ex, importOperation, null, message, messageArguments);
    }

    private void logWarning(Throwable ex, ImportOperation importOperation, ImportDataRecord dataRecord, String message, Object... messageArguments) {
        String prefix = generateMessagePrefix(importOperation, dataRecord);
        // The exception may be null; the caller method is looked up through StackUtils.
        LOG.warnWithMarker(ex, StackUtils.getClassApiCallerMethod(true, null), prefix + message, messageArguments);
    }

    /**
     * Prints an error with information about an import record element.
     *
     * @param importOperation
     * @param dataRecord
     * @param message
     * @param messageArguments
     */
    public void error(ImportOperation importOperation, ImportDataRecord dataRecord, String message, Object... messageArguments) {
        logError(null, importOperation, dataRecord, message, messageArguments);
    }

    /**
     * Prints a general error message, and an exception trace.
     *
     * @param ex
     * @param message
     * @param messageArguments
     */
    public void error(Throwable ex, String message, Object... messageArguments) {
        logError(ex, null, null, message, messageArguments);
    }

    /**
     * Prints an error with information about an import operation element, and an exception trace.
     *
     * @param ex
     * @param importOperation
     * @param message
     * @param messageArguments
     */
    public void error(Throwable ex, ImportOperation importOperation, String message, Object... messageArguments) {
        logError(ex, importOperation, null, message, messageArguments);
    }

    /**
     * Prints an error with information about an import operation element.
     * @param importOperation
     * @param message
     * @param messageArguments
     */
    public void error(ImportOperation importOperation, String message, Object... messageArguments) {
        logError(null, importOperation, null, message, messageArguments);
    }

    /**
     * Prints a general error message.
     * @param message
     * @param messageArguments
     */
    public void error(String message, Object... messageArguments) {
        logError(null, null, null, message, messageArguments);
    }

    private void logError(Throwable ex, ImportOperation importOperation, ImportDataRecord dataRecord, String message, Object... messageArguments) {
        String prefix = generateMessagePrefix(importOperation, dataRecord);
        // Same shape as warnings, with the exception optional.
        LOG.errorWithMarker(ex, StackUtils.getClassApiCallerMethod(true, null), prefix + message, messageArguments);
    }

    /**
     * For operation id 42 and row 7 the prefix is "Import ID 42 - Row ID 7 - ". A null argument
     * drops its part, so with neither present the message is logged without a prefix.
     */
    private String generateMessagePrefix(ImportOperation importOperation, ImportDataRecord dataRecord) {
        StringBuilder messagePrefix = new StringBuilder();
        if (importOperation != null) {
            messagePrefix.append("Import ID ").append(importOperation.getId()).append(" - ");
        }

        if (dataRecord != null) {
            messagePrefix.append("Row ID ").append(dataRecord.getRowNumber()).append(" - ");
        }
        return messagePrefix.toString();
    }
}
