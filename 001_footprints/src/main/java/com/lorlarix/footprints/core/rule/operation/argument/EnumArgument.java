/*
 * Describes a rule-operation argument whose value must be one of a fixed set of constants of a
 * single enum class. It renders an accepted value as a fully qualified enum reference for a Drools
 * rule. Both constructors fill the inherited argument-properties map, mapping each constant name
 * to its constant, and validation consults only that map.
 */
package com.lorlarix.footprints.core.rule.operation.argument;

import com.lorlarix.footprints.core.translation.TranslatableEnum;

import org.apache.commons.lang3.Validate;

/**
 * <p>Specialization of OperationArgument that should handle enumerations in a
 * standardized way.</p>
 * 
 * @param <T>   The enum we're interested in using for this argument.
 */
public class EnumArgument<T extends Enum<? extends TranslatableEnum>> extends BaseRuleOperationArgument {

    private static final String OPERATION_ARGUMENT_CODE = "ENUM";

    /**
     * Used only for the qualified class prefix in createDroolsString and, for subclasses, through
     * getEnumClass.
     */
    private final Class<T> _enumClass;

    /**
     * Registers only the given constants. A null or empty array, or any null element, fails
     * validation, and a repeated constant just overwrites its own key.
     */
    public EnumArgument(String name, Class<T> enumClass, T... enums) {
        super(name);

        Validate.notNull(enumClass);
        Validate.notNull(enums);
        Validate.isTrue(enums.length > 0);

        this._enumClass = enumClass;

        for (T enumeration : enums) {
            Validate.notNull(enumeration);
            getArgumentPropertiesPrivate().put(enumeration.name(), enumeration);
        }
    }

    public EnumArgument(String name, Class<T> enumClass) {
        super(name);

        Validate.notNull(enumClass);

        this._enumClass = enumClass;

        for (T enumeration : enumClass.getEnumConstants()) {
            Validate.notNull(enumeration);
            getArgumentPropertiesPrivate().put(enumeration.name(), enumeration);
        }
    }

    @Override
    public String getCode() {
        return OPERATION_ARGUMENT_CODE;
    }

    /**
     * Matching compares toString against the registered names, so both a constant and its exact
     * name string pass. Null is always accepted.
     */
    @Override
    public boolean isAcceptableValue(Object argumentValue) {

        if (argumentValue == null) {
            return true;
        }

        return getArgumentPropertiesPrivate().containsKey(argumentValue.toString());
    }

    @Override
    public String createDroolsString(Object argumentValue) {
        // The check runs first, so an unregistered name throws IllegalArgumentException with no
        // message, while null passes and renders as null.
        if (!this.isAcceptableValue(argumentValue)) {
            throw new IllegalArgumentException();
        }

        if (argumentValue == null) {
            return null;
        }

        // Example: for a constant OPEN of class a.b.Status, this yields a.b.Status.OPEN.
        return _enumClass.getName() + "." + argumentValue;
    }

    protected Class<T> getEnumClass() {
        return _enumClass;
    }
}
