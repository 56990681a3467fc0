/*
 * Records the old and new value of one audited property, linked to its AuditingProperty, its
 * AuditingPropertyDTO and the AuditEntryDataChange it belongs to. Values sit in typed slot pairs
 * for string, text, date, real and long, and the one-character _valueType decides which pair
 * getNewValue and getOldValue read. isValueChanged builds on those two getters, so a missing or
 * unknown type code makes it throw as well.
 */
package com.lorlarix.footprints.core.domain.audittrail;

import com.lorlarix.footprints.core.audittrail.NotAuditable;
import com.lorlarix.footprints.core.domain.DomainObject;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;

@NotAuditable
public class PropertyChange implements DomainObject {

    private static final long serialVersionUID = -6928125716756238425L;

    private Long _id;

    private AuditingProperty _auditingProperty;

    private AuditingPropertyDTO _auditingPropertyDTO;

    private AuditEntryDataChange _auditEntryDataChange;

    /**
     * Must be 'S', 'T', 'D', 'R' or 'L' before any value getter runs. A null code throws a
     * NullPointerException when the switch unboxes it, and any other character throws an
     * IllegalStateException.
     */
    private Character _valueType;

    /**
     * At most one of this slot and _newTextValue may be non-null; if both are set, the
     * string-or-text getter throws.
     */
    private String _newStringValue;

    private String _newTextValue;

    private DateTime _newDateValue;

    private BigDecimal _newRealValue;

    private Long _newLongValue;

    /**
     * The same one-of-two rule applies to this slot and _oldTextValue.
     */
    private String _oldStringValue;

    private String _oldTextValue;

    private DateTime _oldDateValue;

    private BigDecimal _oldRealValue;

    private Long _oldLongValue;

    @Override
    public Long getId() {
        return _id;
    }

    public void setId(Long id) {
        this._id = id;
    }

    public AuditingProperty getAuditingProperty() {
        return _auditingProperty;
    }

    public void setAuditingProperty(AuditingProperty auditingProperty) {
        this._auditingProperty = auditingProperty;
    }

    public AuditEntryDataChange getAuditEntryDataChange() {
        return _auditEntryDataChange;
    }

    public void setAuditEntryDataChange(AuditEntryDataChange auditEntryDataChange) {
        this._auditEntryDataChange = auditEntryDataChange;
    }

    public Character getValueType() {
        return _valueType;
    }

    public void setValueType(Character valueType) {
        this._valueType = valueType;
    }

    public String getNewStringValue() {
        return _newStringValue;
    }

    public void setNewStringValue(String newStringValue) {
        this._newStringValue = newStringValue;
    }

    public String getNewTextValue() {
        return _newTextValue;
    }

    public void setNewTextValue(String newTextValue) {
        this._newTextValue = newTextValue;
    }

    public DateTime getNewDateValue() {
        return _newDateValue;
    }

    public void setNewDateValue(DateTime newDateValue) {
        this._newDateValue = newDateValue;
    }

    public BigDecimal getNewRealValue() {
        return _newRealValue;
    }

    public void setNewRealValue(BigDecimal newRealValue) {
        this._newRealValue = newRealValue;
    }

    public Long getNewLongValue() {
        return _newLongValue;
    }

    public void setNewLongValue(Long newLongValue) {
        this._newLongValue = newLongValue;
    }

    public String getOldStringValue() {
        return _oldStringValue;
    }

    public void setOldStringValue(String oldStringValue) {
        this._oldStringValue = oldStringValue;
    }

    public String getOldTextValue() {
        return _oldTextValue;
    }

    public void setOldTextValue(String oldTextValue) {
        this._oldTextValue = oldTextValue;
    }

    public DateTime getOldDateValue() {
        return _oldDateValue;
    }

    public void setOldDateValue(DateTime oldDateValue) {
        this._oldDateValue = oldDateValue;
    }

    public BigDecimal getOldRealValue() {
        return _oldRealValue;
    }

    public void setOldRealValue(BigDecimal oldRealValue) {
        this._oldRealValue = oldRealValue;
    }

    public Long getOldLongValue() {
        return _oldLongValue;
    }

    public void setOldLongValue(Long oldLongValue) {
        this._oldLongValue = oldLongValue;
    }

    public AuditingPropertyDTO getAuditingPropertyDTO() {
        return _auditingPropertyDTO;
    }

    public void setAuditingPropertyDTO(AuditingPropertyDTO auditingPropertyDTO) {
        this._auditingPropertyDTO = auditingPropertyDTO;
    }

    /**
     * 'S' and 'T' share one combined getter, so a value stored in the text slot is still returned
     * when the type is 'S', and the reverse also holds.
     */
    public Object getNewValue(){
        switch(_valueType){
            case 'S': return getNewStringOrTextValue();
            case 'T': return getNewStringOrTextValue();
            case 'D': return _newDateValue;
            case 'R': return _newRealValue;
            case 'L': return _newLongValue;
            default: throw new IllegalStateException("Invalid new value type: " + _valueType);
        }
    }

    /**
     * Uses the same type dispatch as getNewValue, so the old and new values are always read from
     * the same kind of slot.
     */
    public Object getOldValue(){
        switch(_valueType){
            case 'S': return getOldStringOrTextValue();
            case 'T': return getOldStringOrTextValue();
            case 'D': return _oldDateValue;
            case 'R': return _oldRealValue;
            case 'L': return _oldLongValue;
            default: throw new IllegalStateException("Invalid old value type: " + _valueType);
        }
    }

    /**
     * Both values non-null: compared with equals, so for real values BigDecimal 1.0 against 1.00
     * counts as changed because scale differs. Both null: unchanged. Exactly one null: changed.
     * Each getter may run more than once, and any exception it throws passes through.
     */
    public boolean isValueChanged(){
        if(getOldValue() != null && getNewValue() != null) return !getOldValue().equals(getNewValue());
        else if(getOldValue() == null && getNewValue() == null) return false;
        return true;
    }

    private String getNewStringOrTextValue(){
        if(this._newStringValue == null && this._newTextValue == null) return null;
        if(this._newStringValue != null && this._newTextValue != null) throw new IllegalStateException("Either new text value or new string value could be present but not both.");
        // Only one slot is non-null at this point, so the concatenation returns that slot's value;
        // for example, "abc" and null give "abc" + "" = "abc". An empty string stays "" rather
        // than becoming null.
        return StringUtils.defaultString(this._newStringValue) + StringUtils.defaultString(this._newTextValue);
    }

    private String getOldStringOrTextValue(){
        if(this._oldStringValue == null && this._oldTextValue == null) return null;
        if(this._oldStringValue != null && this._oldTextValue != null) throw new IllegalStateException("Either old text value or old string value could be present but not both.");
        // Mirrors the new-value version; for example, a null string slot and the text "x" give ""
        // + "x" = "x".
        return StringUtils.defaultString(this._oldStringValue) + StringUtils.defaultString(this._oldTextValue);
    }
}
