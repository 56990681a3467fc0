/*
 * Immutable print-preview item pairing a name with an arbitrary value and the name of its
 * FieldType.
 */
package com.lorlarix.footprints.core.domain.application.printpreview;

public class Field {

    private String _name;
    private Object _value;
    private String _fieldType;

    public enum FieldType {
        SIMPLE, ASSIGNEE, JOURNAL, IMAGE, MULTISELECT;
    }

    public Field(String name, Object value, FieldType fieldType) {
        _name = name;
        _value = value;
        // The type is stored as the enum constant's name string, so a null fieldType fails here.
        _fieldType = fieldType.name();
    }

    public String getName() {
        return _name;
    }

    public Object getValue() {
        return _value;
    }

    public String getFieldType() {
        return _fieldType;
    }

}
