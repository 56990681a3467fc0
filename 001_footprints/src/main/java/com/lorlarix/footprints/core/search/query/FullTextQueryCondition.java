package com.lorlarix.footprints.core.search.query;

import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.search.ConstraintType;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 *         fullTextQueryCondition element.
 */
@XmlRootElement(name = "fullTextQueryCondition")
public final class FullTextQueryCondition extends PersistableQueryCondition {

	private static final long serialVersionUID = 8664083645223074335L;

	/**
	 * List of fields to perform full text search on them.
	 */
	private List<FieldDefinitionVersion> _fields;

	/**
	 * Specifies a constraint type.
	 */
	private ConstraintType _constraintType;

	/**
	 * Specifies the constraint value.
	 */
	private String _constraintValue;

	/**
	 * Full text query constraint value.
	 */
	public String getConstraintValue() {
		return _constraintValue;
	}

	/**
	 * Full text query constraint type.
	 */
	public ConstraintType getConstraintType() {
		return _constraintType;
	}

	/**
	 * List of fields to perform full text search on them.
	 */
	public List<FieldDefinitionVersion> getFields() {
		return _fields;
	}

	/**
	 * Keeps the given list as it is, without copying it.
	 */
	private FullTextQueryCondition(List<FieldDefinitionVersion> fields, ConstraintType constraintType,
			String constraintValue) {
		_fields = fields;
		_constraintType = constraintType;
		_constraintValue = constraintValue;
	}

	public static FullTextQueryCondition build(List<FieldDefinitionVersion> fields, ConstraintType constraintType,
			String constraintValue) {
		return new FullTextQueryCondition(fields, constraintType, constraintValue);
	}

	/**
	 * Example: fields a and b give "a,b <type> 'text' " with a trailing space. _fields must be
	 * non-null, and an empty list leaves the output starting with a blank.
	 */
	@Override
	public String toSql() {
		String sql = null;
		List<String> fieldNames = new ArrayList<>();
		String fieldNamesString = null;
		for (FieldDefinitionVersion field : _fields) {
			fieldNames.add(field.getInternalName());
		}

		fieldNamesString = StringUtils.join(fieldNames, ",");

		sql = String.format("%s %s '%s' ", fieldNamesString, _constraintType, _constraintValue);
		return sql;
	}
}
