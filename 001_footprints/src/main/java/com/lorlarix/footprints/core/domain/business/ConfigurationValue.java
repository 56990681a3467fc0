/*
 * One flattened configuration setting for XML: the setting key, its value, and, when the value
 * came from a nested map, the key it had in that map. Only the three annotated getters are bound.
 */
package com.lorlarix.footprints.core.domain.business;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.NONE)
public class ConfigurationValue {

    private String _key;
    private Object _value;
    private String _valueMapKey;

    @XmlElement
    public String getKey() {
        return _key;
    }

    public void setKey(String key) {
        this._key = key;
    }

    @XmlElement
    public Object getValue() {
        return _value;
    }

    public void setValue(Object value) {
        this._value = value;
    }

    @XmlElement
    public String getValueMapKey() {
        return _valueMapKey;
    }

    public void setValueMapKey(String valueMapKey) {
        this._valueMapKey = valueMapKey;
    }

}
