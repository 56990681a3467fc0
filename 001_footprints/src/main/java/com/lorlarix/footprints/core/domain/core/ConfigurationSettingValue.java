/*
 * Holds one explicit value of a setting for one owner, identified by owner id, owner type and an
 * optional map key, with the payload kept in whichever typed field the value type code selects.
 * The public constructor turns an enum type into that code character and
 * getConfigurationValueTypeCode turns it back. Writes go through updateValue, which checks
 * isUpdatable and then lets setValue check the runtime class of the new object before storing it;
 * reads go through getValue, which picks the field by type code. Deletion is only a flag, and
 * equality ignores the stored payload.
 */
package com.lorlarix.footprints.core.domain.core;

import com.lorlarix.footprints.core.domain.DomainObject;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.joda.time.DateTime;

/**
 * Stores explicit values of configuration settings at one of the levels at which the value can be set for the setting.
 */
@XmlRootElement(name="settingValue")
public class ConfigurationSettingValue implements DomainObject {

    private static final long serialVersionUID = -3847910442288842771L;

    private Long _id;
    private ConfigurationSetting _configurationSetting;
    /**
     * May be null: isUpdatable then allows updates and markForDeletion refuses to flag the value.
     */
    private Long _ownerId;
    private ConfigurationOwnerType _ownerType;
    /**
     * First letter of a ConfigurationValueTypeCode name; it decides which of the typed fields
     * below getValue() reads.
     */
    private char _valueTypeCode;
    private String _textValue;
    private String _stringValue;
    private Date _dateValue;
    private Long _longValue;
    private BigDecimal _realValue;
    /**
     * Only markForDeletion sets it true; nothing in this class sets it back to false.
     */
    private boolean _markForDeletion;
    private Boolean _booleanValue;
    private Integer _integerValue;
    /**
     * A non-null key makes isMappedValue true and lets ConfigurationSetting's owner lookup tell
     * several values of one owner apart.
     */
    private String _valueMapKey;

    @Override
    public Long getId() {
        return _id;
    }

    private void setId(final Long id) {
        _id = id;
    }

    public ConfigurationSetting getConfigurationSetting() {
        return _configurationSetting;
    }

    public void setConfigurationSetting(final ConfigurationSetting configurationSetting) {
        _configurationSetting = configurationSetting;
    }

    public Long getOwnerId() {
        return _ownerId;
    }

    public ConfigurationOwnerType getOwnerType() {
        return _ownerType;
    }

    protected void setOwnerType(final ConfigurationOwnerType ownerType) {
        _ownerType = ownerType;
    }

    /**
     * use {@link #getConfigurationValueTypeCode()} instead.
     */
    public char getValueTypeCode() {
        return _valueTypeCode;
    }

    /**
     * Accepts any character; an unknown one only fails later, when getConfigurationValueTypeCode
     * or getValue() is called.
     */
    public void setValueTypeCode(final char valueTypeCode) {
      _valueTypeCode = valueTypeCode;
    }

    public String getTextValue() {
        return _textValue;
    }

    public String getStringValue() {
        return _stringValue;
    }

    protected void setStringValue(final String stringValue) {
        _stringValue = stringValue;
    }

    protected void setTextValue(final String textValue) {
        _textValue = textValue;
    }

    public Date getDateValue() {
        return _dateValue;
    }

    protected void setDateValue(final Date dateValue) {
        _dateValue = dateValue;
    }

    public Long getLongValue() {
        return _longValue;
    }

    protected void setLongValue(final Long longValue) {
        _longValue = longValue;
    }

    public BigDecimal getRealValue() {
        return _realValue;
    }

    /**
     * Sets the real value.
     *
     * @param realValue
     *            the real value of the configuration.
     */
    public void setRealValue(final BigDecimal realValue) {
        _realValue = realValue;
    }

    public boolean getMarkForDeletion() {
        return _markForDeletion;
    }

    /**
     * Sets the flag only when an owner id exists and differs from the system owner id, and never
     * clears it; the result is the flag after the call, so it is also true when an earlier call
     * had set it.
     */
    public boolean markForDeletion() {

        if (_ownerId != null) {
            if (_ownerId.longValue() != OwnerId.SYSTEM.longValue()) {
                this._markForDeletion = true;
            }
        }
        return this._markForDeletion;
    }

    public Boolean getBooleanValue() {
        return _booleanValue;
    }

    protected void setBooleanValue(final Boolean booleanValue) {
        _booleanValue = booleanValue;
    }

    public Integer getIntegerValue() {
        return _integerValue;
    }

    protected void setIntegerValue(final Integer integerValue) {
        _integerValue = integerValue;
    }

    public String getValueMapKey() {
        return _valueMapKey;
    }

    public void setValueMapKey(String valueMapKey) {
        _valueMapKey = valueMapKey;
    }

    /**
     * Leaves owner, type code and payload unset; the type code stays at the char default until
     * setValueTypeCode is called.
     */
    protected ConfigurationSettingValue() {
    }

    /**
     * Copies every field, deletion flag included; the setting and the mutable Date are shared with
     * the source rather than duplicated.
     */
    private ConfigurationSettingValue(final ConfigurationSettingValue s) {
        _id = s._id;
        _configurationSetting = s._configurationSetting;
        _ownerId = s._ownerId;
        _ownerType = s._ownerType;
        _valueTypeCode = s._valueTypeCode;
        _textValue = s._textValue;
        _stringValue = s._stringValue;
        _dateValue = s._dateValue;
        _longValue = s._longValue;
        _realValue = s._realValue;
        _markForDeletion = s._markForDeletion;
        _booleanValue = s._booleanValue;
        _integerValue = s._integerValue;
        _valueMapKey = s._valueMapKey;
    }

    /**
     * Owner id and owner type are left null by this constructor.
     */
    public ConfigurationSettingValue(final ConfigurationSetting configurationSetting,
            final ConfigurationValueTypeCode valueTypeCode) {
        // For example Real becomes 'R' and Integer becomes 'I'; Any is rejected with
        // IllegalArgumentException.
        _valueTypeCode = getValueTypeCode(valueTypeCode);
        _configurationSetting = configurationSetting;
    }

    public boolean isMappedValue() {
        return getValueMapKey() != null;
    }

    public Object getValue(final ConfigurationValueTypeCode type) {

        // Picks the field by the argument, not by this value's own type code, so asking a Long
        // value for String returns the string field.
        switch (type) {
            case Any:
                if (type == ConfigurationValueTypeCode.Date) {
                    return _dateValue;
                }
                if (type == ConfigurationValueTypeCode.Long) {
                    return _longValue;
                }
                if (type == ConfigurationValueTypeCode.Real) {
                    return _realValue;
                }
                if (type == ConfigurationValueTypeCode.String) {
                    return _stringValue;
                }
                if (type == ConfigurationValueTypeCode.Text) {
                    return _textValue;
                }
                if (type == ConfigurationValueTypeCode.Boolean) {
                    return _booleanValue;
                }
                if (type == ConfigurationValueTypeCode.Integer) {
                    return _integerValue;
                }

                return null;
            case String:
                return getStringValue();
            case Text:
                return getTextValue();
            case Date:
                return getDateValue();
            case Long:
                return getLongValue();
            case Real:
                return getRealValue();
            case Boolean:
                return getBooleanValue();
            case Integer:
                return getIntegerValue();
            default:
                break;
        }

        throw new IllegalArgumentException("Unsupported value type code.");
    }

    /**
     * Returns the value for this value's type code; for Any, the first value that is set.
     */
    public Object getValue() {

        final ConfigurationValueTypeCode valueTypeCode = getConfigurationValueTypeCode();

        // For a typed code the matching field is returned even when null; for Any the first
        // non-null field wins, checked in the order String, Text, Date, Long, Real, Integer,
        // Boolean.
        switch (valueTypeCode) {
            case Any:
                if (getStringValue() != null) {
                    return getStringValue();
                } else if (getTextValue() != null) {
                    return getTextValue();
                } else if (getDateValue() != null) {
                    return getDateValue();
                } else if (getLongValue() != null) {
                    return getLongValue();
                } else if (getRealValue() != null) {
                    return getRealValue();
                } else if (getIntegerValue() != null) {
                    return getIntegerValue();
                } else if (getBooleanValue() != null) {
                    return getBooleanValue();
                }
                // An Any value with every field null reaches here and falls through to the
                // exception below instead of returning null.
                break;
            case String:
                return getStringValue();
            case Text:
                return getTextValue();
            case Date:
                return getDateValue();
            case Long:
                return getLongValue();
            case Real:
                return getRealValue();
            case Integer:
                return getIntegerValue();
            case Boolean:
                return getBooleanValue();
            default:
                break;
        }

        throw new IllegalArgumentException("Unsupported value type code: "+valueTypeCode);
    }

    /**
     * Returns information (true/false) about the value being updatable.
     *
     * Values with no owner id, with no list type on the setting, or with a
     * non-system owner are updatable.
     *
     * Otherwise, system owner values are NOT updatable.
     *
     */
    public boolean isUpdatable() {

        // When the owner id is set the setting must be non-null, because its list type is read
        // next.
        if (getOwnerId() == null) {
            return true;
        } else if (getConfigurationSetting().getListType() == null) {
            return true;
        } else if (getOwnerId().longValue() != OwnerId.SYSTEM.longValue()) {
            return true;
        }

        return false;
    }

    /**
     * Updates setting value. Checks for updatability.
     *
     * @param value the value of the setting.
     * @param typeCode the value type of the setting.
     */
    public void updateValue(final Object value, final ConfigurationValueTypeCode typeCode) {
        // A value that is not updatable fails here with Validate's own IllegalArgumentException,
        // which the catch below does not wrap.
        Validate.isTrue(isUpdatable(), "update is not allowed for this value.");
        try {
            // The payload is stored in the field for typeCode, which may differ from this value's
            // type code; the type code itself is not changed.
            setValue(value, typeCode);
        } catch (final IllegalArgumentException ex) {

            // Only the message is carried into the rethrown exception; the original is not
            // attached as its cause. The setting must be non-null to read its key.
            final String detailedMessage =
                    "Unable to set value for ["+getConfigurationSetting().getKey()+"]. Detailed description: "+ex.getMessage();
            throw new IllegalArgumentException(detailedMessage);
        }
    }

    private void setValue(final Object value,
            final ConfigurationValueTypeCode typeCode) {

        // This part handles 'Typed' values.
        switch (typeCode) {
            case Any:
                // Any has no field of its own, so it cannot be written; updateValue adds the
                // setting key to this message.
                throw new IllegalArgumentException("Unsupported value type");
            case String:
                // Null passes in every typed case and clears the field, since the class check runs
                // only on non-null values and casting null always succeeds.
                if (value != null) {
                    Validate.isTrue(value instanceof String, "[" + value
                            + "] Object type should be of type String, but was " + value.getClass().getSimpleName());
                }
                _stringValue = (String) value;
                break;
            case Text:
                if (value != null) {
                    Validate.isTrue(value instanceof String, "[" + value
                            + "] Object type should be of type String, but was " + value.getClass().getSimpleName());
                }
                _textValue = (String) value;
                break;
            case Date:
                if (value != null) {
                    if (value instanceof DateTime) {
                        // A Joda DateTime is printed with its own zone's wall-clock fields and
                        // parsed back by Timestamp.valueOf in the JVM default zone, so a DateTime
                        // at 10:30 in its zone is stored as 10:30 local time and the zone is
                        // dropped.
                        _dateValue = Timestamp.valueOf(
                                ((DateTime) value).toString( "yyyy-MM-dd HH:mm:ss.SSS" ));
                    } else {
                        Validate.isTrue(value instanceof Date, "[" + value
                                + "] Object type should be of type Date, but was " + value.getClass().getSimpleName());
                        _dateValue = (Date) value;
                    }
                } else {
                    _dateValue = null;
                }
                break;
            case Long:
                if (value != null) {
                    Validate.isTrue(value instanceof Long, "[" + value
                            + "] Object type should be of type Long, but was " + value.getClass().getSimpleName());
                }
                _longValue = (Long) value;
                break;
            case Real:
                if (value != null) {
                    Validate.isTrue(value instanceof BigDecimal, "[" + value
                            + "] Object type should be of type BigDecimal, but was " + value.getClass().getSimpleName());
                }
                _realValue = (BigDecimal) value;
                break;
            case Boolean:
                if (value != null) {
                    Validate.isTrue(value instanceof Boolean, "[" + value
                            + "] Object type should be of type Boolean, but was " + value.getClass().getSimpleName());
                }
                _booleanValue = (Boolean) value;
                break;
            case Integer:
                if (value != null) {
                    Validate.isTrue(value instanceof Integer, "[" + value
                            + "] Object type should be of type Integer, but was " + value.getClass().getSimpleName());
                }
                _integerValue = (Integer) value;
                break;
            default:
                // Every current constant has a case above, so this guards constants without one; a
                // null typeCode throws NullPointerException at the switch instead.
                throw new IllegalArgumentException("Unsupported configuration setting value type: "+typeCode);
        }

    }

    public ConfigurationValueTypeCode getConfigurationValueTypeCode() {
        // Inverse of getValueTypeCode(ConfigurationValueTypeCode), plus 'A' for Any, which that
        // method never produces.
        switch (_valueTypeCode) {
            case 'A':
                return ConfigurationValueTypeCode.Any;
            case 'B':
                return ConfigurationValueTypeCode.Boolean;
            case 'D':
                return ConfigurationValueTypeCode.Date;
            case 'I':
                return ConfigurationValueTypeCode.Integer;
            case 'L':
                return ConfigurationValueTypeCode.Long;
            case 'R':
                return ConfigurationValueTypeCode.Real;
            case 'S':
                return ConfigurationValueTypeCode.String;
            case 'T':
                return ConfigurationValueTypeCode.Text;
            default:
                throw new IllegalArgumentException("Unsupported value type code character: "+_valueTypeCode);
        }
    }

    private char getValueTypeCode(final ConfigurationValueTypeCode valueTypeCode) {

        if (valueTypeCode == ConfigurationValueTypeCode.Any) {
            throw new IllegalArgumentException("Unsupported value type");
        }

        // Works because the eight constant names start with eight distinct letters; two constants
        // sharing a first letter would map to the same code.
        return valueTypeCode.name().charAt(0);
    }

    @Override
    public String toString() {
      return ToStringBuilder.reflectionToString(this);
    }

    @Override
    public int hashCode() {
        // Identity is type code, owner id, owner type, setting and map key; two values differing
        // only in payload or deletion flag are equal and hash alike.
        return new HashCodeBuilder()
                .append(_valueTypeCode).append(_ownerId).append(_ownerType)
                .append(_configurationSetting).append(_valueMapKey).toHashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        return this == obj || (obj instanceof ConfigurationSettingValue && equals((ConfigurationSettingValue) obj));
    }

    private boolean equals(final ConfigurationSettingValue object) {
        // Setting comparison goes through ConfigurationSetting.equals, which does not look at its
        // values list, so comparing does not loop back to this value.
        return new EqualsBuilder().append(_valueTypeCode, object._valueTypeCode).append(_ownerId, object._ownerId)
                .append(_ownerType, object._ownerType).append(_configurationSetting, object._configurationSetting)
                .append(_valueMapKey, object._valueMapKey).isEquals();
    }

}
