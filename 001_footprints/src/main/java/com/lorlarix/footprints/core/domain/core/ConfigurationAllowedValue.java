/*
 * Holds one allowed value of a configuration list in one of seven typed slots, chosen by a
 * one-letter type code. getConfigurationValueTypeCode maps the letter to an enum, and getValue
 * uses that enum to return the matching slot, ignoring the others. toString, hashCode and equals
 * all go through getValue, so each of them throws IllegalArgumentException when the letter is not
 * one of the seven. Only setRealValue is public; the owning list is set through a protected setter
 * and every other slot through private ones.
 */
package com.lorlarix.footprints.core.domain.core;

import com.lorlarix.footprints.core.domain.DomainObject;

import java.math.BigDecimal;
import java.util.Date;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

@SuppressWarnings("unused")
public final class ConfigurationAllowedValue implements DomainObject {

	private static final long serialVersionUID = -3255716415852450545L;
	
	private Long _id;
	
	@Override
	public Long getId() {
		return _id;
	}	
	private void setId( Long id ) {
		_id = id;
	}
	
	private ConfigurationAllowedValuesList _allowedValuesList;
	
	public ConfigurationAllowedValuesList getAllowedValuesList() {
		return _allowedValuesList;
	}	
	protected void setAllowedValuesList( ConfigurationAllowedValuesList allowedValuesList ) {
		_allowedValuesList = allowedValuesList;
	}
	
	private String _stringValue;
	
	public String getStringValue() {
		return _stringValue;
	}	
	private void setStringValue( String stringValue ) {
		_stringValue = stringValue;
	}
	
	private String _textValue;
	
	public String getTextValue() {
		return _textValue;
	}	
	private void setTextValue( String textValue ) {
		_textValue = textValue;
	}

	private Boolean _booleanValue;

	public Boolean getBooleanValue() {
		return _booleanValue;
	}	
	private void setBooleanValue( Boolean booleanValue ) {
		_booleanValue = booleanValue;
	}

	private Long _longValue;
	
	public Long getLongValue() {
		return _longValue;
	}	
	private void setLongValue( Long longValue ) {
		_longValue = longValue;
	}

	private Integer _integerValue;
	
	public Integer getIntegerValue() {
		return _integerValue;
	}	
	private void setIntegerValue( Integer integerValue ) {
		_integerValue = integerValue;
	}

	private BigDecimal _realValue;
	
	public BigDecimal getRealValue() {
		return _realValue;
	}	
	public void setRealValue( BigDecimal realValue ) {
		_realValue = realValue;
	}
	
	private Date _dateValue;
	
	public Date getDateValue() {
		return _dateValue;
	}	
	private void setDateValue( Date dateValue ) {
		_dateValue = dateValue;
	}
	
	private String _description;
	
	public String getDescription() {
		return _description;
	}	
	private void setDescription( String description ) {
		_description = description;
	}
	
	/**
	 * A new instance holds the default char, which matches none of the seven letters, so getValue
	 * throws until a code is set.
	 */
	private char _valueTypeCode;
	
	public char getValueTypeCode() {
		return _valueTypeCode;
	}	
	private void setValueTypeCode( char valueTypeCode ) {
		_valueTypeCode = valueTypeCode;
	}
	
	/**
	 * Case-sensitive mapping: 'S' String, 'T' Text, 'L' Long, 'D' Date, 'B' Boolean, 'I' Integer,
	 * 'R' Real; any other char, lowercase letters included, returns null.
	 */
	public ConfigurationValueTypeCode getConfigurationValueTypeCode() {
		
		if ( 'S' == _valueTypeCode ) {
			return ConfigurationValueTypeCode.String;
		}
		if ( 'T' == _valueTypeCode ) {
			return ConfigurationValueTypeCode.Text;
		}
		if ( 'L' == _valueTypeCode ) {
			return ConfigurationValueTypeCode.Long;
		}
		if ( 'D' == _valueTypeCode ) {
			return ConfigurationValueTypeCode.Date;
		}
		if ( 'B' == _valueTypeCode ) {
			return ConfigurationValueTypeCode.Boolean;
		}
		if ( 'I' == _valueTypeCode ) {
			return ConfigurationValueTypeCode.Integer;
		}
		if ( 'R' == _valueTypeCode ) {
			return ConfigurationValueTypeCode.Real;
		}
		return null;
		
	}
	
	/**
	 * The class is final, so outside reflection only code in this package can call this protected
	 * constructor; no constructor sets the type code.
	 */
	protected ConfigurationAllowedValue() {
	}
	
	/**
	 * With code 'L' and longValue 5 this returns Long 5 even if stringValue is also set; a null
	 * result means the selected slot is empty, not that the code is unknown.
	 */
	public Object getValue() {
		
		final ConfigurationValueTypeCode valueTypeCode = getConfigurationValueTypeCode();
		// A switch on a null enum would throw NullPointerException, so an unknown letter is turned
		// into IllegalArgumentException here first.
		if ( valueTypeCode == null ) {
			throw new IllegalArgumentException( "Unsupported value type code." );
		}
		
		switch ( valueTypeCode ) {
		
			case String: {
				return getStringValue();
			}
			
			case Text: {
				return getTextValue();
			}
			
			case Date: {
				return getDateValue();
			}
			
			case Long: {
				return getLongValue();
			}
			
			case Boolean: {
				return getBooleanValue();
			}
			
			case Integer: {
				return getIntegerValue();
			}
			
			case Real: {
				return getRealValue();
			}
			
			// Reached only for an enum constant that none of the seven cases above covers.
			default: {				
				throw new IllegalArgumentException( "Unsupported value type code." );
			}
		
		}
		
	}
	
	/**
	 * Prints the raw letter as the value type rather than the enum name, and throws like getValue
	 * for an unknown letter.
	 */
	@Override
	public String toString() {
		
		StringBuilder sb = new StringBuilder();
		
		sb.append( "ConfigurationAllowedValue[" + getId() + "]" );
		sb.append( "\n" );
		sb.append( "Value :" + getValue() );
		sb.append( "\n" );
		sb.append( "Value Type :" + getValueTypeCode() );
		sb.append( "\n" );
		sb.append( "Description :" + getDescription() );
		sb.append( "\n" );
		
		return sb.toString();
		
	}
	
	/**
	 * Hashes only the selected value, so two objects with the same id, code and selected value
	 * hash alike even if their unused slots differ.
	 */
	@Override
    public int hashCode() {
        return new HashCodeBuilder()
        	.append( _id )
        	.append( getValue() )
        	.append(_valueTypeCode)
        	.toHashCode();
    }

    @Override
    public boolean equals( Object obj ) {
        return obj == this
			|| obj instanceof ConfigurationAllowedValue
			&& equals( ( ConfigurationAllowedValue ) obj );
    }

    /**
     * Compares id, selected value and type code, so two unsaved values with the same letter and
     * value are equal; real values go through BigDecimal.equals, so 1.0 and 1.00 count as
     * different.
     */
    private boolean equals( ConfigurationAllowedValue object ) {
        return new EqualsBuilder()
        	.append( _id, object._id )
        	.append( getValue(), object.getValue() )
        	.append( _valueTypeCode, object._valueTypeCode )
        	.isEquals();
    }
	
}
