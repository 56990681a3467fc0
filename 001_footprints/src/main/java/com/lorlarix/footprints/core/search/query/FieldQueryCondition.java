/*
 * Describes one constraint on a single field: its name, logical and UI types, constraint type, a
 * constraint value kept as a string, the field's definition and that definition's guid. The static
 * build methods turn a single value, a collection or a list into that string and pass it to one of
 * two private constructors. One constructor takes loose field attributes and the other reads them
 * from a FieldDefinitionVersion. toSql renders the result as "name type 'value'".
 * buildFalseCondition makes a reserved condition that toSql shows as "FALSE condition" instead.
 */
package com.lorlarix.footprints.core.search.query;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.lorlarix.footprints.core.dataaccess.LogicalDataType;
import com.lorlarix.footprints.core.domain.business.Definition;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.search.ConstraintType;
import com.lorlarix.footprints.core.search.SearchServiceErrorCode;
import com.lorlarix.footprints.core.search.SearchServiceException;
import com.lorlarix.footprints.core.search.SearchingConstants;

import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.lang3.Validate;

@XmlRootElement(name = "fieldQueryCondition")
public class FieldQueryCondition extends PersistableQueryCondition {

	private static final long serialVersionUID = 3261406193883158214L;
	private String _fieldName;
	private boolean _isFieldNamesComparison;
	private LogicalDataType _fieldLogicalType;
	private FieldType _fieldUIType;
	private String _guid;
	private ConstraintType _constraintType;
	private String _constraintValue;
	private Boolean _isJournalingField;
	private FieldRole _fieldRole;
	private Definition _definition;

	/**
	 * This list is final and filled only by appending, so the setter accumulates ids across calls
	 * and keeps duplicates, and the getter hands out the live list.
	 */
	private final List<Long> _categoryTreeDefnIds = Lists.newArrayList();

	@XmlTransient
	public boolean getIsFieldNamesComparison() {
		return _isFieldNamesComparison;
	}

	public void setIsFieldNamesComparison(boolean value) {
		_isFieldNamesComparison = value;
	}

	public Boolean getIsJournalingField() {
		return _isJournalingField;
	}

	@XmlTransient
	public FieldType getFieldUIType() {
		return _fieldUIType;
	}

	public void setFieldUIType(FieldType fieldUIType) {
		_fieldUIType = fieldUIType;
	}

	public void setIsJournalingField(Boolean value) {
		_isJournalingField = value;
	}

	public String getFieldName() {
		return _fieldName;
	}

	public void setFieldName(String fieldName) {
		_fieldName = fieldName;
	}

	public LogicalDataType getFieldLogicalDataType() {
		return _fieldLogicalType;
	}

	/**
	 * Exposes the logical type as its ordinal, or null if it is unset, so stored numbers depend on
	 * the declaration order of LogicalDataType.
	 */
	public Integer getFieldType() {
		return (_fieldLogicalType != null) ? _fieldLogicalType.ordinal() : null;
	}

	/**
	 * Scans for the constant whose ordinal equals the number; e.g. 0 selects the first declared
	 * constant. A number with no match leaves the current type unchanged, and a null argument
	 * throws NullPointerException.
	 */
	public void setFieldType(Integer fieldTypeId) {
		for (LogicalDataType type : LogicalDataType.values()) {
			if (fieldTypeId.equals(type.ordinal())) {
				_fieldLogicalType = type;
			}
		}
	}

	public void setFieldLogicalDataType(LogicalDataType fieldType) {
		_fieldLogicalType = fieldType;
	}

	public ConstraintType getConstraintType() {
		return _constraintType;
	}

	public String getConstraintValue() {
		return _constraintValue;
	}

	public void setConstraintType(ConstraintType constraintType) {
		_constraintType = constraintType;
	}

	public Integer getConstraintTypeAsInt() {
		return (_constraintType != null) ? _constraintType.getIntValue() : null;
	}

	/**
	 * Unboxes the argument, so null throws NullPointerException; the lookup itself is left to
	 * ConstraintType.parse.
	 */
	public void setConstraintTypeAsInt(Integer value) {
		_constraintType = ConstraintType.parse(value.intValue());
	}

	public void setConstraintValue(String constraintValue) {
		_constraintValue = constraintValue;
	}

	public Definition getDefinition() {
		return _definition;
	}

	public void setDefinition(Definition definition) {
		_definition = definition;
	}

	public FieldRole getFieldRole() {
		return _fieldRole;
	}

	public void setFieldRole(FieldRole fieldRole) {
		_fieldRole = fieldRole;
	}

	public void setCategoryTreeDefnIds(List<Long> categoryTreeDefnIds) {
		_categoryTreeDefnIds.addAll(categoryTreeDefnIds);
	}

	@XmlTransient
	public List<Long> getCategoryTreeDefnIds() {
		return _categoryTreeDefnIds;
	}

	public String getGuid() {
		return _guid;
	}

	public void setGuid(String value) {
		_guid = value;
	}

	public FieldQueryCondition() {
	}

	/**
	 * Rejects an assignment UI type whose constraint type isn't in
	 * SearchingConstants.ASSINGMENT_CONSTRAINT_TYPES by throwing a SearchServiceException that
	 * names the assignment type. A null journaling flag becomes false, and the guid is taken from
	 * the definition only when one is given.
	 */
	private FieldQueryCondition(String fieldName, LogicalDataType fieldType, FieldType fieldUIType,
			Boolean isJournalingField, ConstraintType constraintType, String constraintValue,
			Definition fieldDefinition) {
		_fieldName = fieldName;
		setFieldLogicalDataType(fieldType);
		_constraintType = constraintType;
		_constraintValue = constraintValue;
		if (fieldUIType != null && fieldUIType.equals(FieldType.ASSIGNMENTFIELD)
				&& !SearchingConstants.ASSINGMENT_CONSTRAINT_TYPES.contains(constraintType)) {
			throw new SearchServiceException(SearchServiceErrorCode.SEARCH_FIELD_DOESNT_EXIST,
					new String[] { FieldType.ASSIGNMENTFIELD.name() });
		}
		_fieldUIType = fieldUIType;
		_isJournalingField = Boolean.TRUE.equals(isJournalingField);
		_definition = fieldDefinition;
		if (_definition != null) {
			_guid = _definition.getGuid();
		}
	}

	/**
	 * Reads every field attribute from the version. Unlike the other constructor it applies no
	 * assignment-type check, and it takes the guid from the version only when a definition exists.
	 */
	private FieldQueryCondition(FieldDefinitionVersion field, ConstraintType constraintType, String constraintValue) {
		_fieldName = field.getInternalName();
		setFieldLogicalDataType(field.getLogicalDataType());
		_fieldUIType = field.getFieldType();
		_constraintType = constraintType;
		_constraintValue = constraintValue;
		_isJournalingField = Boolean.TRUE.equals(field.getIsJournalingField());
		_fieldRole = field.getFieldRole();
		_definition = field.getDefinition();
		if (_definition != null) {
			_guid = field.getDefinitionGuid();
		}
	}

	@Override
	public String toSql() {
		// Boolean.FALSE.toString().toUpperCase() is "FALSE", the name buildFalseCondition uses, so
		// that reserved condition prints as "FALSE condition". A null field name throws
		// NullPointerException here.
		if (_fieldName.equals(Boolean.FALSE.toString().toUpperCase())) {
			return _fieldName + " condition";
		}

		// E.g. name "priority" and value "3" give "priority", then the constraint type's string
		// form, then '3' in quotes; a null value prints as 'null'.
		String sql = String.format("%s %s '%s'", 
				_fieldName, 
				_constraintType, 
				_constraintValue);
		return sql;
	}

	public static <T> FieldQueryCondition build(String fieldName, LogicalDataType fieldType, FieldType fieldUIType,
			Boolean isJournalingField, ConstraintType constraintType, T constraintValue,
			Definition fieldDefinition) {
		// Stores the value's toString, or null when no value is given.
		if (constraintValue == null) {
			return new FieldQueryCondition(fieldName, fieldType, fieldUIType, isJournalingField, constraintType, null,
					fieldDefinition);
		}

		return new FieldQueryCondition(fieldName, fieldType, fieldUIType, isJournalingField, constraintType,
				constraintValue.toString(), fieldDefinition);
	}
	
	public static <T> FieldQueryCondition build(FieldDefinitionVersion field, ConstraintType constraintType,
			Collection<T> values) {
		// A null collection means no value, but an empty one fails Validate.notEmpty with an
		// exception. Null elements are skipped and the rest are joined with a comma and space,
		// e.g. [1, null, 3] gives "1, 3".
		if (values == null) {
			return new FieldQueryCondition(field, constraintType, null);
		}
		Validate.notEmpty(values, "values can't be empty");
		return new FieldQueryCondition(field, constraintType, Joiner.on(", ").skipNulls().join(values));
	}

	public static <T> FieldQueryCondition build(FieldDefinitionVersion field, ConstraintType constraintType,
			T constraintValue) {
		if (constraintValue == null) {
			return new FieldQueryCondition(field, constraintType, null);
		}
		return new FieldQueryCondition(field, constraintType, constraintValue.toString());
	}

	public static <T> FieldQueryCondition build(String fieldName, LogicalDataType type, FieldType fieldUIType,
			boolean isJournalingField, ConstraintType operation, List<T> values, Definition fieldDefinition) {
		// Only IN requires a non-empty list: Validate.notEmpty throws there for null or empty
		// values, while other operations accept null as no value. A null operation throws
		// NullPointerException.
		if (operation.equals(ConstraintType.IN)) {
			Validate.notEmpty(values, "values can't be empty");
		}
		String constraintValue = null;
		if (values != null) {
			// Joins with a bare comma, e.g. [1, 2, 3] gives "1,2,3", unlike the ", " of the
			// collection overload. Nulls aren't skipped here, so a null element makes the Joiner
			// throw NullPointerException.
			constraintValue = Joiner.on(",").join(values);
		}
		return new FieldQueryCondition(fieldName, type, fieldUIType, Boolean.valueOf(isJournalingField), operation,
				constraintValue, fieldDefinition);
	}

	public static FieldQueryCondition buildFalseCondition() {
		// Uses the reserved name with an empty value and no types or constraint, which toSql
		// recognises.
		return new FieldQueryCondition(ReservedFieldName.FALSE.name(), null, null, Boolean.valueOf(false), null, "",
				null);
	}
}
