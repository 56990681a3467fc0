package com.lorlarix.footprints.business.analytics.reports.constants;

import com.lorlarix.footprints.core.translation.EnumTranslationId;
import com.lorlarix.footprints.core.translation.TranslatableEnum;

/**
 * Holds calculated fields for Time Tracking Keywords and its name to be displayed in field picker.
 */
public enum TimeTrackingCalculatedField implements TranslatableEnum {
    @EnumTranslationId ("analytics.timetrackingcalculatedfield.total_lifetime_billing")    TOTAL_LIFETIME_BILLING ("total_lifetime_billing", "Total Lifetime Billing", "cost", "TOTAL_LIFETIME_BILLING_FIELD"),
    
    @EnumTranslationId ("analytics.timetrackingcalculatedfield.total_lifetime_time")    TOTAL_LIFETIME_TIME ("total_lifetime_time", "Total Lifetime Time", "hours", "TOTAL_LIFETIME_TIME_FIELD");
    
    private String _code;    
    private String _label;
    private String _sqlField;
    private String _sqlChunk;
    
    private TimeTrackingCalculatedField(String code, String label, String sqlField, String sqlChunk) {
        _code = code;
        _label = label;
        _sqlField = sqlField;
        _sqlChunk = sqlChunk;
    }
    
    /**
     * @return code of calculated field
     */
    public String getCode() {
        return _code;
    }
    
    /**
     * @return label for calculated field
     */
    public String getLabel() {
        return _label;
    }
    
    /**
     * @return calculated field name on sql side
     */
    public String getSqlField() {
        return _sqlField;
    }

    /**
     * @return sql builder chunk name for calculated field
     */
    public String getSqlChunk() {
        return _sqlChunk;
    }
    
    /**
     * Linear scan over the constants. Returns null when no code matches, including a null
     * fieldCode, because every constant's code is non-null.
     */
    public static TimeTrackingCalculatedField getByCode(String fieldCode) {
        for (TimeTrackingCalculatedField enumItem : values()) {
            if (enumItem.getCode().equals(fieldCode)) {
                return enumItem;
            }
        }
        return null;
    }

    /**
     * The id is the code, so getByCode(getId()) returns this same constant.
     */
    @Override
    public Object getId() {
        return _code;
    }

    public String getName() {
        return _label;
    }
    
}
