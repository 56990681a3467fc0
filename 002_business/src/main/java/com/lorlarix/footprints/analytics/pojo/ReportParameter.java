/*
 * Defines one parameter of a report type: its name, a type string, whether a value is required,
 * and an optional validation expression. Nothing here applies these rules; the bean only carries
 * them to the code that validates a report.
 */
package com.lorlarix.footprints.analytics.pojo;

import java.io.Serializable;

/**
 * A parameter of a report type; a value must match the expression when one is set.
 */
public class ReportParameter implements Serializable {

    private static final long serialVersionUID = 572031821960156578L;

    private String _name;
    private String _type;
    private Boolean _mandatory;
    private String _validationRegexp;

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        _type = type;
    }

    /**
     * Returns a Boolean that is null when never set, so unboxing it in a condition throws
     * NullPointerException.
     */
    public Boolean isMandatory() {
        return _mandatory;
    }

    public void setMandatory(Boolean mandatory) {
        _mandatory = mandatory;
    }

    public String getValidationRegexp() {
        return _validationRegexp;
    }

    public void setValidationRegexp(String validationRegexp) {
        _validationRegexp = validationRegexp;
    }
}
