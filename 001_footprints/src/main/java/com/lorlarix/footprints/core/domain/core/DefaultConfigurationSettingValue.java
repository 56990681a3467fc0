/*
 * Holds one default configuration setting value whose one-character type code picks which of seven
 * typed fields carries the value. getConfigurationValueTypeCode turns the character into a
 * ConfigurationValueTypeCode, and getValue uses that code to return the matching field, or, for
 * the Any code, the first non-null field. Equality and hashing cover the type code, all typed
 * fields, the map key and the owner type but not the id, so two objects with different ids and the
 * same content compare equal.
 */
package com.lorlarix.footprints.core.domain.core;

import com.lorlarix.footprints.core.domain.DomainObject;

import java.math.BigDecimal;
import java.util.Date;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class DefaultConfigurationSettingValue implements DomainObject {

	private static final long serialVersionUID = 4982785383276708911L;

	private Long _id;

	/**
	 * Character codes S, T, L, D, B, I, R and A are recognized. A char that was never set is the
	 * zero character, which matches none of them, so getValue throws until a code is set.
	 */
	private char _valueTypeCode;

	private Date _dateValue;

	private String _stringValue;

	private String _textValue;

	private Long _longValue;

	private BigDecimal _realValue;

	private Integer _integerValue;

	private Boolean _booleanValue;

	private String _valueMapKey;

	private ConfigurationOwnerType _ownerType;

	@Override
	public Long getId() {
		return _id;
	}

	public void setId(Long id) {
		this._id = id;
	}

	public String getValueMapKey() {
		return _valueMapKey;
	}

	public void setValueMapKey(String valueMapKey) {
		this._valueMapKey = valueMapKey;
	}

	public Boolean getBooleanValue() {
		return _booleanValue;
	}

	public void setBooleanValue(Boolean booleanValue) {
		this._booleanValue = booleanValue;
	}

	public Integer getIntegerValue() {
		return _integerValue;
	}

	public void setIntegerValue(Integer integerValue) {
		this._integerValue = integerValue;
	}

	public BigDecimal getRealValue() {
		return _realValue;
	}

	public void setRealValue(BigDecimal realValue) {
		this._realValue = realValue;
	}

	public Long getLongValue() {
		return _longValue;
	}

	public void setLongValue(Long longValue) {
		this._longValue = longValue;
	}

	public String getTextValue() {
		return _textValue;
	}

	public void setTextValue(String textValue) {
		this._textValue = textValue;
	}

	public String getStringValue() {
		return _stringValue;
	}

	public void setStringValue(String stringValue) {
		this._stringValue = stringValue;
	}

	public Date getDateValue() {
		return _dateValue;
	}

	public void setDateValue(Date dateValue) {
		this._dateValue = dateValue;
	}

	public char getValueTypeCode() {
		return _valueTypeCode;
	}

	public void setValueTypeCode(char valueTypeCode) {
		this._valueTypeCode = valueTypeCode;
	}

	public ConfigurationOwnerType getOwnerType() {
		return _ownerType;
	}

	public void setOwnerType(ConfigurationOwnerType ownerType) {
		this._ownerType = ownerType;
	}

	@Override
	public String toString() {
		// Builds the string by reflection over every field of this object, so new fields appear in
		// it without code changes.
		return ToStringBuilder.reflectionToString(this);
	}

	/**
	 * Returns null for any character outside the eight recognized codes. The comparison is
	 * case-sensitive, so 's' gives null, not String.
	 */
	public ConfigurationValueTypeCode getConfigurationValueTypeCode() {
		if ('S' == _valueTypeCode) {
			return ConfigurationValueTypeCode.String;
		}

		if ('T' == _valueTypeCode) {
			return ConfigurationValueTypeCode.Text;
		}

		if ('L' == _valueTypeCode) {
			return ConfigurationValueTypeCode.Long;
		}

		if ('D' == _valueTypeCode) {
			return ConfigurationValueTypeCode.Date;
		}

		if ('B' == _valueTypeCode) {
			return ConfigurationValueTypeCode.Boolean;
		}

		if ('I' == _valueTypeCode) {
			return ConfigurationValueTypeCode.Integer;
		}

		if ('R' == _valueTypeCode) {
			return ConfigurationValueTypeCode.Real;
		}

		if ('A' == _valueTypeCode) {
			return ConfigurationValueTypeCode.Any;
		}

		return null;
	}

	public Object getValue() {
		ConfigurationValueTypeCode valueTypeCode = getConfigurationValueTypeCode();

		// An unrecognized code fails here, before the switch, so the switch only sees mapped
		// codes.
		if (valueTypeCode == null) {
			throw new IllegalArgumentException("Unsupported value type code: " + _valueTypeCode);
		}

		// Typed codes return their own field even when it is null, so code 'L' with no long value
		// yields null rather than an error.
		switch (valueTypeCode) {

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

			// Any probes the fields in a fixed order: string, text, date, long, real, integer,
			// boolean. For example, with string, text and date null and longValue 42, it returns
			// 42 even if integerValue is also set.
			case Any:
				if (getStringValue() != null) {
					return getStringValue();
				}

				if (getTextValue() != null) {
					return getTextValue();
				}

				if (getDateValue() != null) {
					return getDateValue();
				}

				if (getLongValue() != null) {
					return getLongValue();
				}

				if (getRealValue() != null) {
					return getRealValue();
				}

				if (getIntegerValue() != null) {
					return getIntegerValue();
				}

				if (getBooleanValue() != null) {
					return getBooleanValue();
				}
				// Reaching this break means every typed field is null, and control falls through
				// to the exception below.
				break;

			default:
				break;
		}

		throw new IllegalArgumentException("Unsupported value type code: " + valueTypeCode);
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals and leaves out the id, which keeps equal objects at equal
		// hash codes.
		return new HashCodeBuilder()
			.append(_valueTypeCode)
			.append(_stringValue)
			.append(_textValue)
			.append(_dateValue)
			.append(_realValue)
			.append(_integerValue)
			.append(_longValue)
			.append(_booleanValue)
			.append(_valueMapKey)
			.append(_ownerType)
			.toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return this == obj || ((obj instanceof DefaultConfigurationSettingValue) && equals((DefaultConfigurationSettingValue) obj));
	}

	private boolean equals(DefaultConfigurationSettingValue object) {
		return new EqualsBuilder()
			.append(_valueTypeCode, object._valueTypeCode)
			.append(_stringValue, object._stringValue)
			.append(_textValue, object._textValue)
			.append(_dateValue, object._dateValue)
			.append(_realValue, object._realValue)
			.append(_integerValue, object._integerValue)
			.append(_longValue, object._longValue)
			.append(_booleanValue, object._booleanValue)
			.append(_valueMapKey, object._valueMapKey)
			.append(_ownerType, object._ownerType)
			.isEquals();
	}

}
