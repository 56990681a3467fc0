/*
 * Exposes the time-tracking calculated fields to report builders. It answers whether a field code
 * names one of them and emits Element fragments listing two of them under a "Calculated Fields"
 * parent.
 */
package com.lorlarix.footprints.business.analytics.reports.helper;

import com.lorlarix.footprints.business.analytics.reports.constants.TimeTrackingCalculatedField;
import com.lorlarix.footprints.core.translation.EnumTranslationHelper;

public final class TimeTrackingCalculatedFieldsHelper {

	private TimeTrackingCalculatedFieldsHelper() {
	}

	/**
	 * A code counts as calculated exactly when TimeTrackingCalculatedField.getByCode finds a
	 * constant for it.
	 */
	public static boolean isTimeTrackingCalculatedField(String fieldCode) {
		
		if (TimeTrackingCalculatedField.getByCode(fieldCode) != null) {
			return true;
		}
		return false;
	}

	/**
	 * Concatenates two self-closing Element tags with no separator or wrapping root, one for total
	 * lifetime billing and one for total lifetime time. Both tags carry the same ParentOrder and a
	 * translated display name beside each code.
	 */
	public static String buildTimeTrackingCalculatedFields(long order) {
		StringBuilder result = new StringBuilder();
		result.append(String.format("<Element ParentName='%s' ParentOrder='%s' FieldName='%s' FieldCode='%s' />", "Calculated Fields", order, EnumTranslationHelper.getTranslatedName(TimeTrackingCalculatedField.TOTAL_LIFETIME_BILLING), TimeTrackingCalculatedField.TOTAL_LIFETIME_BILLING.getCode()));
		result.append(String.format("<Element ParentName='%s' ParentOrder='%s' FieldName='%s' FieldCode='%s' />", "Calculated Fields", order, EnumTranslationHelper.getTranslatedName(TimeTrackingCalculatedField.TOTAL_LIFETIME_TIME), TimeTrackingCalculatedField.TOTAL_LIFETIME_TIME.getCode()));
		return result.toString();
	}
}
