package com.lorlarix.footprints.infrastructure.utility.common;

import java.util.Arrays;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <pre>
 * This class represents a key value pair on a command line options to allow branching and conditions
 * By default it will check if a key value equals a certain value,
 * However it also supports AND and Or conditions
 *
 * 1. AND is represented by having multiple CommandLineConditionMap in an object
 * 2. OR is represented by having multiple CommandLineConditionMap in a list of options
 * </pre>
 */
public class CommandLineConditionMap {

    private String _key;
    private String _val;
    private boolean _equals;
    private CommandLineConditionMap[] _commandLineConditionMap;

    public String getKey() {
        return _key;
    }

    public void setKey(String key) {
        _key = key;
    }

    public String getVal() {
        return _val;
    }

    public void setVal(String val) {
        _val = val;
    }

    public boolean isEquals() {
        return _equals;
    }

    public void setEquals(boolean equals) {
        _equals = equals;
    }

    /**
     * Never returns null. Without sub conditions it returns an empty array. Callers get a copy, so
     * changing it does not affect this condition.
     */
    public CommandLineConditionMap[] getCommandLineConditionMap() {
        if (_commandLineConditionMap != null) {
            return Arrays.copyOf(_commandLineConditionMap,
                    _commandLineConditionMap.length);
        }else{
            return new CommandLineConditionMap[0];
        }
    }

    /**
     * Stores a copy so later edits to the caller's array do not change this condition. Null clears
     * the sub conditions.
     */
    public void setCommandLineConditionMap(CommandLineConditionMap[] commandLineConditionMap) {
        if (commandLineConditionMap != null) {
            _commandLineConditionMap = Arrays.copyOf(commandLineConditionMap,
                    commandLineConditionMap.length);
        } else {
            _commandLineConditionMap = null;
        }
    }

    public CommandLineConditionMap(String key, String val) {
        this(key, val, true, null);
    }

    public CommandLineConditionMap(String key, String val, boolean equals) {
        this(key, val, equals, null);
    }

    public CommandLineConditionMap(String key, String val, boolean equals,
                                   CommandLineConditionMap[] commandLineConditionMap) {
        // notEmpty rejects both a null and an empty key.
        Validate.notEmpty(key, "key is null");
        setKey(key);
        setVal(val);
        setEquals(equals);
        setCommandLineConditionMap(commandLineConditionMap);
    }

    /**
     * Checks if the conditions and sub conditions on the passed in map under the key are satisfied
     */
    public boolean conditionMet(Map<String, String> options){

        //if key does not exist, condition is not met
        if(!options.containsKey(this.getKey())){
            return false;
        }

        //Condition is require equals and the values don't equal
        //OR
        //condition wants not equal and the values are equal
        if(options.get(this.getKey()).equalsIgnoreCase(this.getVal()) ^ isEquals()){
            // The value comparison ignores case. XOR with isEquals means equals=false passes only
            // when the value differs. For example, key=mode, val=fast, equals=false is met by
            // "slow" but not by "FAST".
            return false;
        }

        //check next condition recursively
        if(_commandLineConditionMap != null){
            // Sub conditions are ORed with each other, and the result is ANDed with this
            // condition. The first one met ends the search.
            for(CommandLineConditionMap element : _commandLineConditionMap){
                if(element.conditionMet(options)){
                    return true;
                }
            }
            // A non-null but empty sub condition array lands here. It can never be met, unlike
            // null, which means no further conditions.
            return false;
        }

        //base condition, if current is met and next is null, condition is met
        return true;
    }



    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder(" ( "+ CommandLineConditionMap.class.getName());
        buffer.append(" - ");
        buffer.append("Key: " + this.getKey());
        buffer.append(" - ");
        buffer.append("Value: " + this.getVal());
        buffer.append(" - ");
        buffer.append("Equals: " + this.isEquals());
        buffer.append(" - ");
        if (_commandLineConditionMap != null) {
            buffer.append(" AND: ( ");
            for(int i = 0; i < _commandLineConditionMap.length; i++){
                if(i > 0){
                    buffer.append(" OR " );
                }
                buffer.append(_commandLineConditionMap[i].toString());
            }
            buffer.append(" ) ");
        }

        buffer.append(" ) ");
        return buffer.toString();
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder hashes array elements, so two maps with equal sub conditions hash alike,
        // consistent with equals.
        return new HashCodeBuilder().append(_key)
                .append(_val)
                .append(_equals)
                .append(_commandLineConditionMap)
                .toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return (this == obj) || (obj instanceof CommandLineConditionMap && equals((CommandLineConditionMap) obj));
    }

    private boolean equals(final CommandLineConditionMap object) {
        return new EqualsBuilder().append(_key, object._key)
                .append(_val, object._val)
                .append(_equals, object._equals)
                .append(_commandLineConditionMap, object._commandLineConditionMap)
                .isEquals();
    }
}
