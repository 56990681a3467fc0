/*
 * Collects what the scanner reports: classes in the order added, messages as plain text, and each
 * code's default message in a map sorted by code. addValidErrorCode remembers which class last
 * claimed a code and turns any repeated claim into a message naming both classes. hasErrors
 * reports whether any message was recorded at all.
 */
package com.lorlarix.footprints.tool.translation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * What ErrorCodeScannerTool found: the ErrorCode classes, the valid codes with their default messages
 * (sorted by code) and the validation messages. A code defined twice is a validation message.
 */
public class ErrorCodeScannerResults {

    private final List<Class> _errorCodeClasses = new ArrayList<Class>();

    private final List<String> _errorMessages = new ArrayList<String>();

    /**
     * Codes are in string order, so "E10" sorts before "E2".
     */
    private final Map<String, String> _validErrorCodes = new TreeMap<String, String>();

    private final Map<String, Class> _errorCodeClassesByCode = new HashMap<String, Class>();

    public void addErrorCodeClass(Class errorCodeClass) {
        _errorCodeClasses.add(errorCodeClass);
    }

    public List<Class> getErrorCodeClasses() {
        return _errorCodeClasses;
    }

    public void addErrorMessage(String message) {
        _errorMessages.add(message);
    }

    public void addErrorMessage(Class errorCodeClass, String message) {
        addErrorMessage(errorCodeClass.getName() + ": " + message);
    }

    public List<String> getErrorMessages() {
        return _errorMessages;
    }

    public void addValidErrorCode(Class errorCodeClass, String code, String message) {
        // put makes the newest class the owner, so a third claim of a code names the second class
        // as the earlier definition. The message stored with the first claim stays in
        // _validErrorCodes.
        Class firstClass = _errorCodeClassesByCode.put(code, errorCodeClass);
        if (firstClass != null) {
            addErrorMessage(errorCodeClass, "Duplicate error code " + code + ", already defined in " + firstClass.getName());
        } else {
            _validErrorCodes.put(code, message);
        }
    }

    /**
     * The live map is returned, not a copy.
     */
    public Map<String, String> getValidErrorCodes() {
        return _validErrorCodes;
    }

    public boolean hasErrors() {
        return !_errorMessages.isEmpty();
    }
}
