/*
 * Converts reports in both directions between the persistence object ReportDO and the Analytics
 * Report object. Common bean properties are copied by BeanPropertiesUtils, then the group id, the
 * type id and the parameter map are handled explicitly. Going out, each configuration record
 * becomes a name-to-string map entry. Coming in, each map entry becomes a text configuration
 * record linked back to the ReportDO, and the title and visibility values are HTML-escaped when
 * they contain both angle brackets.
 */
package com.lorlarix.footprints.business.analytics.transformer;

import com.lorlarix.footprints.analytics.pojo.Report;
import com.lorlarix.footprints.core.domain.business.analytics.ReportConfigurationDO;
import com.lorlarix.footprints.core.domain.business.analytics.ReportDO;
import com.lorlarix.footprints.infrastructure.utility.common.BeanPropertiesUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.apache.commons.text.StringEscapeUtils;

/**
 * Converts Reports between DO objects and POJO Objects
 *
 */
public class ReportTransformer {

    private static final String TITLE_PARAMETER_NAME = "inpName";
    private static final String VISIBILITY_PARAMETER_NAME = "inpVisibility";

    public Report fromDO(final ReportDO reportDo) {
        if (reportDo == null) {
            return null;
        }

        Report report = new Report();
        BeanPropertiesUtils.copySpringProperties(reportDo, report);
        report.setReportGroupId(reportDo.getReportGroup());
        report.setReportTypeId(reportDo.getReportType());
        // The parameter map is always created, so callers get an empty map when there are no
        // configurations.
        report.setReportParameters(new HashMap<String, String>());

        if (reportDo.getReportConfigurations() != null) {
            for (ReportConfigurationDO reportConfiguration : reportDo.getReportConfigurations()) {
                // A null configuration value becomes "", so the map never holds null values. When
                // two records share a name, the one iterated last wins.
                if (reportConfiguration.getValue() == null) {
                    report.getReportParameters().put(reportConfiguration.getName(), "");
                } else {
                    report.getReportParameters().put(reportConfiguration.getName(), reportConfiguration.getValue().toString());
                }
            }
        }
        return report;
    }

    public ReportDO toDO(final Report report) {
        if (report == null) {
            return null;
        }
        ReportDO reportDo = new ReportDO();
        BeanPropertiesUtils.copySpringProperties(report, reportDo);
        reportDo.setId(report.getId());
        reportDo.setReportGroup(report.getReportGroupId());
        reportDo.setReportType(report.getReportTypeId());
        // The configuration set is created before the loop because addReportConfiguration adds
        // into it.
        reportDo.setReportConfigurations(new HashSet<ReportConfigurationDO>());

        String value;
        if (report.getReportParameters() != null) {
            for (String parameterName : report.getReportParameters().keySet()) {
                value = report.getReportParameters().get(parameterName);
                if (parameterName.equalsIgnoreCase(TITLE_PARAMETER_NAME)
                        || parameterName.equalsIgnoreCase(VISIBILITY_PARAMETER_NAME)) {
                    // escapeScriptTags writes the escaped value back into the Report's own
                    // parameter map, so the value is read again. Replacing the value of an
                    // existing key is not a structural change, so the ongoing keySet iteration
                    // stays valid.
                    escapeScriptTags(parameterName, value, report.getReportParameters());
                    value = report.getReportParameters().get(parameterName);
                }
                addReportConfiguration(reportDo, parameterName, value);
            }
        }
        return reportDo;
    }

    /**
     * Escapes only when the value contains both '<' and '>'. For example, "a<b" is kept as is,
     * while "<b>" becomes "&lt;b&gt;". The value must not be null.
     */
    private void escapeScriptTags(String key, String value, Map<String, String> report) {
        // "<" and ">" are checked separately, not as a pair, so "a>b<c" is escaped too.
        if (value.contains(">") && value.contains("<")) {
            report.put(key, StringEscapeUtils.escapeHtml4(value));
        }
    }

    /**
     * Every record gets the 'T' value type code and a back-reference to reportDo. The
     * configuration set must already be non-null when this is called.
     */
    private void addReportConfiguration(ReportDO reportDo, final String name, final String value) {
        ReportConfigurationDO reportConfiguration = new ReportConfigurationDO();
        reportConfiguration.setReport(reportDo);
        reportConfiguration.setName(name);
        reportConfiguration.setValueTypeCode('T');
        reportConfiguration.setValue(value);
        reportDo.getReportConfigurations().add(reportConfiguration);
    }

}
