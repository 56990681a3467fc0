/*
 * A command line option whose requirement depends on the values of other options. It holds an
 * array of condition trees and counts as required when any one of them is met by the parsed
 * options map.
 */
package com.lorlarix.footprints.infrastructure.utility.common;

import java.util.Arrays;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class CommandLineConditionalOption extends CommandLineOption {


    /**
     * These are alternatives. The array is stored as a copy, so changing the caller's array after
     * setting it has no effect here.
     */
    private CommandLineConditionMap[] _requiredConditions;

    /**
     * Returns a fresh copy, or an empty array when none were set, so the result is never null.
     */
    public CommandLineConditionMap[] getRequiredConditions() {
        if(_requiredConditions != null){
            return Arrays.copyOf(_requiredConditions, _requiredConditions.length);
        }else{
            return new CommandLineConditionMap[0];
        }

    }

    public void seRequiredConditions(CommandLineConditionMap[] requiredConditions) {

        if(requiredConditions != null) {
            _requiredConditions = Arrays.copyOf(requiredConditions, requiredConditions.length);
        }else{
            _requiredConditions = null;
        }
    }

    /**
     * The required flag, the value-required flag and the default value keep their base defaults of
     * false, false and null.
     */
    public CommandLineConditionalOption(String name, String description,
                                        CommandLineConditionMap[] requiredExpressions) {

        super(name, description);
        seRequiredConditions(requiredExpressions);
    }


    /**
     * Check if current option is required based on conditions and current set options
     */
    public boolean isRequired( Map<String, String> options){

        final CommandLineConditionMap[] conditions = this.getRequiredConditions();
        if(conditions == null){
            return false;
        }


        // Conditions are ORed: the first one that is met returns true, and an empty array gives
        // false. This overload takes the options map and leaves the base isRequired() flag
        // untouched.
        for(CommandLineConditionMap condition : conditions){
            if( condition.conditionMet(options)){
                return true;
            }
        }

        return false;
    }


    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder(CommandLineOption.class.getName());
        buffer.append(" - ");
        buffer.append("Name: " + this.getName());
        buffer.append(" - ");
        buffer.append("Description: " + this.getDescription());
        buffer.append(" - ");
        // Prints each condition through its own toString, which nests the AND and OR groups.
        buffer.append("Required Conditions: " + Arrays.toString(this.getRequiredConditions()));

        return buffer.toString();
    }

    /**
     * Hash and equality use only the name and the contents of the condition array; the description
     * is ignored.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(this.getName())
                .append(_requiredConditions)
                .toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // The instanceof check means a plain CommandLineOption never equals this type, and the
        // base class's exact-class check means the reverse is also false.
        if (!(obj instanceof CommandLineConditionalOption)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        return equals((CommandLineConditionalOption) obj);
    }

    private boolean equals(final CommandLineConditionalOption object) {
        return new EqualsBuilder().append(this.getName(), object.getName())
                .append(_requiredConditions, object._requiredConditions)
                .isEquals();
    }
}
