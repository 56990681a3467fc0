/*
 * A condition on one field: the field name, an operation code kept as a string, the value in
 * stored form, the logical data type, the journaling flag, the owning definition, the UI field
 * type and the category tree definition ids. Instances come from two static build methods. One
 * takes a name, type and child conditions; the other fills the fields from a
 * FieldDefinitionVersion and sets the inherited index and depth. toSql renders the field name,
 * operation code and the concatenated toSql of the inherited child conditions inside brackets.
 */
package com.lorlarix.footprints.core.search.query;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.core.dataaccess.LogicalDataType;
import com.lorlarix.footprints.core.domain.business.Definition;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldType;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.collections4.CollectionUtils;

@XmlRootElement(name = "operationFieldCondition")
public class OperationFieldCondition extends AdvancedQueryCondition {

    private static final long serialVersionUID = 3261406193883158214L;

    private String _fieldName;
    private LogicalDataType _fieldLogicalType;
    /**
     * This is the 'real value' in db presentation form, which translates to
     * '_fieldName'
     */
    private String _fieldValue;
    /**
     * Defaults to false; setIsJournalingField turns null into false, but the
     * FieldDefinitionVersion constructor assigns the field's value directly.
     */
    private Boolean _isJournalingField = false;
    /**
     * This indicates what kind of 'operation' is applied to the field
     */
    private String _constraintType;

    private Definition _definition;
    private FieldType _fieldType;
    /**
     * The list reference is final: setCategoryTreeDefnIds appends rather than replaces, and the
     * getter returns the live list.
     */
    private final List<Long> _categoryTreeDefnIds = Lists.newArrayList();
    
    public String getFieldName() {
        return _fieldName;
    }

    public String getFieldValue() {
        return _fieldValue;
    }

    public void setFieldValue(String fieldValue) {
        this._fieldValue = fieldValue;
    }

    public void setFieldName(String fieldName) {
        this._fieldName = fieldName;
    }

    public LogicalDataType getFieldLogicalDataType() {
        return _fieldLogicalType;
    }

    /**
     * Exposes the logical type as its enum ordinal, so reordering LogicalDataType constants
     * changes the integer that setFieldType maps back.
     */
    public Integer getFieldType() {
        if (_fieldLogicalType != null) {
            return _fieldLogicalType.ordinal();
        } else {
            return null;
        }
    }

    /**
     * Scans every constant for a matching ordinal. Example: 2 selects the third constant; a null
     * or out-of-range id matches nothing and leaves the current type unchanged rather than
     * clearing it.
     */
    public void setFieldType(Integer fieldTypeId) {
        for (LogicalDataType type : LogicalDataType.values()) {
            if (fieldTypeId != null && fieldTypeId.equals(type.ordinal())) {
                this._fieldLogicalType = type;
            }
        }
    }

    public void setFieldLogicalDataType(LogicalDataType fieldType) {
        this._fieldLogicalType = fieldType;
    }

    public String getConstraintType() {
        return _constraintType;
    }

    public void setConstraintType(String constraintType) {
        this._constraintType = constraintType;
    }

    public Definition getDefinition() {
        return _definition;
    }

    public void setDefinition(Definition definition) {
        this._definition = definition;
    }

    public Boolean getIsJournalingField() {
        return _isJournalingField;
    }

    public void setIsJournalingField(Boolean isJournalingField) {
        // Boolean.TRUE.equals maps both null and FALSE to false, so this setter never stores null.
        this._isJournalingField = Boolean.TRUE.equals(isJournalingField);
    }

    public void setFieldUIType(FieldType fieldType) {
        this._fieldType = fieldType;
    }
    @XmlTransient
    public FieldType getFieldUIType() {
        return _fieldType;
    }
    @XmlTransient
    public List<Long> getCategoryTreeDefnIds() {
        return _categoryTreeDefnIds;
    }

    /**
     * Appends to the existing list, so two calls accumulate both inputs; duplicates are kept.
     */
    public void setCategoryTreeDefnIds(List<Long> categoryTreeDefnIds) {
        this._categoryTreeDefnIds.addAll(categoryTreeDefnIds);
    }
    

    public OperationFieldCondition() {
    }

    /**
     * Leaves the operation code, index and depth unset; the child conditions go through the
     * inherited setConditions.
     */
    private OperationFieldCondition(String fieldName, LogicalDataType fieldType, List<PersistableQueryCondition> conditions) {
        this._fieldName = fieldName;
        this.setFieldLogicalDataType(fieldType);
        this.setConditions(conditions);
    }

    /**
     * With a field definition, the field's internal name normally replaces fieldName. The
     * AGE_OF_TICKET name is the exception: it is kept as fieldName and the internal name goes into
     * _fieldValue. This comparison calls equals on fieldName, so fieldName must be non-null
     * whenever field is non-null. Without a field, the name is kept and the logical type stays
     * null.
     */
    private OperationFieldCondition(String fieldName, String operationCode, Long index, Long depth, FieldDefinitionVersion field) {
        this._constraintType = operationCode;
        super.setIndex(index);
        super.setDepth(depth);
        this._isJournalingField = false;
        if (field != null) {
            this.setFieldLogicalDataType(field.getLogicalDataType());
            // Copies the field's value directly, skipping the null-to-false coercion of
            // setIsJournalingField.
            this._isJournalingField = field.getIsJournalingField();
            this._definition = field.getDefinition();
            this._fieldType = field.getFieldType();
            if (fieldName.equals(ReservedFieldName.AGE_OF_TICKET.name())) {
                this._fieldName = fieldName;
                this._fieldValue = field.getInternalName();
            } else {
                this._fieldName = field.getInternalName();
            }
        } else {
            this._fieldName = fieldName;
        }
    }

    @Override
    public String toSql() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        // CollectionUtils.isEmpty covers both a null and an empty condition list, so the brackets
        // are still printed.
        if (!CollectionUtils.isEmpty(this.getConditions())) {
             for (PersistableQueryCondition condition : this.getConditions()) {
                builder.append(condition.toSql());
            }
        }
        builder.append("]");
        // Example: field "status", code "EQ" and no children give "status EQ []"; child strings
        // are joined with no separator.
        return String.format("%s %s %s", _fieldName, _constraintType, builder.toString());
    }

    public static OperationFieldCondition build(String fieldName, LogicalDataType fieldType, List<PersistableQueryCondition> conditions) {
        return new OperationFieldCondition(fieldName, fieldType, conditions);
    }

    /**
     * Unlike the other build method, this one attaches no child conditions.
     */
    public static OperationFieldCondition build(String fieldName, String operationCode, Long index, Long depth, FieldDefinitionVersion field) {
        return new OperationFieldCondition(fieldName, operationCode, index, depth, field);
    }
}
