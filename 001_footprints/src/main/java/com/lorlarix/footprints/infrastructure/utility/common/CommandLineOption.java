/*
 * Describes one supported command line option: its name without the leading dash, its help text,
 * whether it must appear, whether it must carry a value, and whether usage output lists it.
 * CommandLineUtils matches parsed argument keys against getName and checks the required flags
 * after parsing.
 */
package com.lorlarix.footprints.infrastructure.utility.common;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class CommandLineOption {

    /**
     * Prefix that marks an argument as an option name during parsing.
     */
    public static final String SINGLE_DASH = "-";

    private String _name;
    private String _description;
    private boolean _required;
    private boolean _valueRequired;
    private String _defaultValue;

    public String getName() {
        return _name;
    }

    /**
     * Strips exactly one leading dash, so "-input" and "input" both store "input", while "--x"
     * stores "-x".
     */
    public void setName(String name) {
        if (name.startsWith("-")) {
            _name = name.substring(1);
        } else {
            _name = name;
        }
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }

    public boolean isRequired() {
        return _required;
    }

    public void setRequired(boolean required) {
        _required = required;
    }

    public boolean isValueRequired() {
        return _valueRequired;
    }

    /**
     * Package-private, like setDefaultValue, so only classes in this package can change these
     * values after construction.
     */
    void setValueRequired(boolean valueRequired) {
        _valueRequired = valueRequired;
    }

    public String getDefaultValue() {
        return _defaultValue;
    }

    void setDefaultValue(String defaultValue) {
        _defaultValue = defaultValue;
    }

    /**
     * Defaults to true. Only the name-plus-flag constructor can set it to false, and usage text
     * skips hidden options.
     */
    private boolean _isShownInHelp = true;
    public boolean isShownInHelp(){
        return _isShownInHelp;
    }
    
    public CommandLineOption(String name) {
        this(name, null, false, false, null);
    }
    
    /**
     * Delegates first, which runs the field initializer, and only then overrides the help flag.
     */
    public CommandLineOption(String name, boolean isShownInHelp) {
        this(name, null, false, false, null);
        _isShownInHelp = isShownInHelp;
    }

    public CommandLineOption(String name, String description) {
        this(name, description, false, false, null);
    }

    public CommandLineOption(String name, String description, boolean required, boolean valueRequired) {
        this(name, description, required, valueRequired, null);
    }

    public CommandLineOption(String name, String description, boolean required, boolean valueRequired, String defaultValue) {
        // Validation runs before setName, so a null or empty name fails here rather than inside
        // startsWith.
        Validate.notEmpty(name, "name is null");

        setName(name);
        setDescription(description);
        setRequired(required);
        setValueRequired(valueRequired);
        setDefaultValue(defaultValue);
    }

    @Override
    public String toString() {

        StringBuilder buffer = new StringBuilder(CommandLineOption.class.getName());
        buffer.append(" - ");
        buffer.append("Name: " + this.getName());
        buffer.append(" - ");
        buffer.append("Description: " + this.getDescription());
        buffer.append(" - ");
        buffer.append("Required: " + this.isRequired());
        buffer.append(" - ");
        buffer.append("Value Required: " + this.isValueRequired());
        buffer.append(" - ");
        buffer.append("Is shown in help: " + this.isShownInHelp());
        buffer.append(" - ");
        if (this.getDefaultValue() == null) {
            buffer.append("Default value: [not defined]");
        } else {
            buffer.append("Default value: " + this.getDefaultValue());
        }

        return buffer.toString();
    }

    @Override
    public int hashCode() {
        // The description and the help flag are left out of both the hash and equality.
        return new HashCodeBuilder().append(_name)
                .append(_required)
                .append(_valueRequired)
                .append(_defaultValue)
                .toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Requires an exact class match, so a subclass instance never equals a base instance even
        // when the fields are the same.
        return (this == obj) || (obj != null && obj.getClass() == getClass() && equals((CommandLineOption) obj));
    }

    private boolean equals(final CommandLineOption object) {
        return new EqualsBuilder().append(_name, object._name)
                .append(_required, object._required)
                .append(_valueRequired, object._valueRequired)
                .append(_defaultValue, object._defaultValue)
                .isEquals();
    }
}
