/*
 * Holds one quick-template value for a field, along with the field's guid, logical data type,
 * precision and inherited flag, all kept in the inherited key-value store through getValue(key,
 * type) and updateValue. The public getValue(Object) and setValue(Object) switch on the stored
 * field data type and hand off to one private typed accessor pair, each tied to its own key. The
 * data type must therefore be set before a value is read or written.
 */
package com.lorlarix.footprints.core.domain.business;

import com.lorlarix.footprints.core.dataaccess.LogicalDataType;
import com.lorlarix.footprints.core.domain.business.settings.QuickTemplateValueConfigurationSettings;

import java.math.BigDecimal;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class QuickTemplateValueDefinitionVersion extends DefinitionVersion {

	private static final long serialVersionUID = 7706578179303355998L;

	/**
	 * Each new instance gets a fresh Definition already typed QUICK_TEMPLATE_VALUE, so callers
	 * need not attach one before use.
	 */
	public QuickTemplateValueDefinitionVersion() {
		Definition definition = new Definition();
		definition.setDefinitionType(DefinitionType.QUICK_TEMPLATE_VALUE);
		this.setDefinition(definition);
	}

	@Override
	public Class<QuickTemplateValueConfigurationSettings> getSettingKeyClass() {
		return QuickTemplateValueConfigurationSettings.class;
	}
	
	/**
	 * Several types share a key. BINARY and BOOLEAN both read booleanValue, and MULTI_SELECT and
	 * STRING both read stringValue. DATE, TIME and TIMESTAMP all read dateValue: DATE as a
	 * LocalDate, the other two as a DateTime. If the data type changes after a value was stored,
	 * this reads the new type's key and the old value stays under its former key. A null data type
	 * makes the switch itself throw NullPointerException.
	 */
	public Object getValue() {
		switch(this.getFieldDataType()) {			
			case BINARY:
			case BOOLEAN:
					return this.getBooleanValue();
			case DATE:
					return this.getLocalDateValue();
			case TIME:
			case TIMESTAMP:
					return this.getDateValue();
			case INTEGER:
			case LONG:
					return this.getLongValue();
			case REAL_NUMBER:
					return this.getRealValue();
			case MULTI_SELECT:
			case STRING: 
					return this.getStringValue(); 
			case TEXT:
					return this.getTextValue();
			default:
				throw new IllegalStateException("Invalid value type: " + this.getFieldDataType());
		}
	}

	/**
	 * The argument is cast to the class the data type expects, so a LONG field given an Integer
	 * throws ClassCastException. Null passes every cast and is stored as is.
	 */
	public void setValue(Object value) {
		switch(this.getFieldDataType()) {			
			case BINARY:
			case BOOLEAN:
					this.setBooleanValue((Boolean)value);
					break;
			case DATE:
					// DATE writes a LocalDate under the same dateValue key that TIME and TIMESTAMP
					// use for a DateTime, so reads must go through the branch matching the data
					// type.
					this.setLocalDateValue((LocalDate)value);
					break;
			case TIME:
			case TIMESTAMP:
					this.setDateValue((DateTime)value);
					break;
			case INTEGER:
			case LONG:
					this.setLongValue((Long)value);
					break;
			case REAL_NUMBER:
					this.setRealValue((BigDecimal)value);
					break;
			case MULTI_SELECT:
			case STRING: 
					this.setStringValue((String)value); 
					break;
			case TEXT:
					this.setTextValue((String)value);
					break;
			default:
				throw new IllegalStateException("Invalid value type: " + this.getFieldDataType());
		}
	}
	
	public void setFieldDefinitionGuid(String fieldDefinitionGuid) {
		this.updateValue("fieldGuid", fieldDefinitionGuid);
	}
	
	public String getFieldDefinitionGuid() {
		return this.getValue("fieldGuid", String.class);
	}
	
	public void setFieldDataType(LogicalDataType fieldDataType) {
		this.updateValue("fieldDataType", fieldDataType);
	}
	
	public LogicalDataType getFieldDataType() {
		return this.getValue("fieldDataType", LogicalDataType.class);
	}

	public void setFieldPrecision(Integer fieldPrecision) {
		this.updateValue("fieldPrecision", fieldPrecision);
	}
	
	public Integer getFieldPrecision() {
		return this.getValue("fieldPrecision", Integer.class);
	}
	
	public Boolean getIsInherited() {
		return this.getValue("isInherited", Boolean.class);
	}

	public void setIsInherited(Boolean isInherited) {
		this.updateValue("isInherited", isInherited);
	}

	private String getStringValue() {
		return this.getValue("stringValue", String.class);
	}

	private void setStringValue(String value) {
		this.updateValue("stringValue", value);
	}

	private String getTextValue() {
		return this.getValue("textValue", String.class);
	}

	private void setTextValue(String value) {
		this.updateValue("textValue", value);
	}

	private Long getLongValue() {
		return this.getValue("longValue", Long.class);
	}

	private void setLongValue(Long value) {
		this.updateValue("longValue", value);
	}

	private BigDecimal getRealValue() {
		return this.getValue("realValue", BigDecimal.class);
	}

	private void setRealValue(BigDecimal value) {
		this.updateValue("realValue", value);
	}

	private DateTime getDateValue() {
		return this.getValue("dateValue", DateTime.class);
	}

	private LocalDate getLocalDateValue() {
		return this.getValue("dateValue", LocalDate.class);
	}

	private void setDateValue(DateTime value) {
		this.updateValue("dateValue", value);
	}

	private void setLocalDateValue(LocalDate value) {
		this.updateValue("dateValue", value);
	}

	private Boolean getBooleanValue() {
		return this.getValue("booleanValue", Boolean.class);
	}

	private void setBooleanValue(Boolean value) {
		this.updateValue("booleanValue", value);
	}
}
