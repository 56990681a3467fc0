package com.lorlarix.footprints.core.rule.operation.argument;

import com.lorlarix.footprints.core.translation.TranslatableEnum;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

/**
 * <p>Specialization of OperationArgument that should handle enumerations where
 * multiple enum values are accepted.</p>
 * 
 * @param <T>   The enum we're interested in using for this argument.
 */
public class EnumsArgument<T extends Enum<? extends TranslatableEnum>> extends EnumArgument<T> {

    public EnumsArgument(String name, Class<T> enumClass, T[] enums) {
        super(name, enumClass, enums);
    }

    /**
     * Every name of the comma-separated list must be acceptable to the parent; null is accepted.
     */
    @Override
    public boolean isAcceptableValue(Object argumentValue) {
        if (argumentValue == null) {
            return true;
        }

        for (String enumName : argumentValue.toString().split(",")) {
            if (!super.isAcceptableValue(enumName)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The value is a comma-separated list of names. "A,B" becomes (E[])new E[]{E.A,E.B}, where E
     * is the enum class name and the parent renders each element.
     */
    @Override
    public String createDroolsString(Object argumentValue) {
        if (argumentValue == null) {
            return null;
        }

        // Names are not trimmed, so "A, B" fails on " B" with IllegalArgumentException from the
        // parent.
        String[] enumsNames = argumentValue.toString().split(",");

        StringBuilder toReturn = new StringBuilder();
        toReturn.append("(");
        toReturn.append(getEnumClass().getName());
        toReturn.append("[])");

        toReturn.append("new ");
        toReturn.append(getEnumClass().getName());
        toReturn.append("[]{");

        for (int i = 0; i < enumsNames.length; i++) {

            String enumName = enumsNames[i];

            boolean isAcceptable = super.isAcceptableValue(enumName);
            NopUtils.unused(isAcceptable);
            toReturn.append(super.createDroolsString(enumName));

            if (i < enumsNames.length - 1) {
                toReturn.append(",");
            }
        }
        toReturn.append("}");

        return toReturn.toString();
    }
}
