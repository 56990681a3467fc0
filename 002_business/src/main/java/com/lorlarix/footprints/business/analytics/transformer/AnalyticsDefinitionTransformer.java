/*
 * Builds Analytics-module report groups and report types from administration definition versions.
 * Each public method copies the id from the owning definition and the name, description and order
 * from the analytics fields, then fills a fresh properties map. That map is filled first from the
 * version's own properties map and then from its child definition versions, picking the handling
 * by each child's definition type. A child entry replaces any earlier entry with the same key. The
 * private helpers convert a single property or parameter version, and each returns null for null
 * input.
 */
package com.lorlarix.footprints.business.analytics.transformer;

import com.lorlarix.footprints.analytics.pojo.ReportGroup;
import com.lorlarix.footprints.analytics.pojo.ReportParameter;
import com.lorlarix.footprints.analytics.pojo.ReportProperty;
import com.lorlarix.footprints.analytics.pojo.ReportType;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.analytics.ReportGroupDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.analytics.ReportParameterDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.analytics.ReportPropertyDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.analytics.ReportSqlChunkDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.analytics.ReportTypeDefinitionVersion;

import java.util.HashMap;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.apache.commons.text.StringEscapeUtils;

/**
 * Converts the Definitions from the Administration format to the format used by the Analytics module
 *
 */
public class AnalyticsDefinitionTransformer {

    /**
     * Returns null for a null group. Otherwise the result's properties are keyed first by the keys
     * of the group's properties map, then by each child property's analytics name.
     */
    public ReportGroup toReportGroup(final ReportGroupDefinitionVersion grp) {
        if (grp == null) {
            return null;
        }
        ReportGroup reportGroup = new ReportGroup();
        reportGroup.setId(grp.getDefinition().getId());
        reportGroup.setName(grp.getAnalyticsName());
        reportGroup.setDescription(grp.getAnalyticsDescription());
        reportGroup.setOrder(grp.getAnalyticsOrder());
        // A new map is set here so the later puts never touch a map shared with the definition
        // version.
        reportGroup.setProperties(new HashMap<String, ReportProperty>());
        for (String key : grp.getProperties().keySet()) {
            ReportPropertyDefinitionVersion propDef = grp.getProperties().get(key);
            reportGroup.getProperties().put(key, toReportProperty(propDef));
        }

        // Only REPORT_PROPERTY children are used for a group; children of any other type are
        // skipped. For example, a child named "color" replaces an entry already stored under
        // "color" from the properties map.
        Set<DefinitionVersion> childs = grp.findAllChildren();
        for (DefinitionVersion child : childs) {
            if (DefinitionType.REPORT_PROPERTY.equals(child.getDefinition().getDefinitionType())) {
                // The cast relies on the definition type matching the runtime class; a mismatch
                // throws ClassCastException.
                ReportPropertyDefinitionVersion property = (ReportPropertyDefinitionVersion) child;
                reportGroup.getProperties().put(property.getAnalyticsName(), toReportProperty(property));
            }
        }

        return reportGroup;
    }

    public ReportType toReportType(final ReportTypeDefinitionVersion type) {
        if (type == null) {
            return null;
        }
        ReportType reportType = new ReportType();
        reportType.setId(type.getDefinition().getId());
        reportType.setName(type.getAnalyticsName());
        reportType.setDescription(type.getAnalyticsDescription());
        reportType.setNotes(type.getNotes());
        reportType.setOrder(type.getAnalyticsOrder());
        // The parent is cast to a group version, so a parent of another class throws
        // ClassCastException. With no parent, reportGroupId stays unset.
        ReportGroupDefinitionVersion group = (ReportGroupDefinitionVersion) type.getParentDefinitionVersion();
        if (group != null) {
            reportType.setReportGroupId(group.getDefinition().getId());
        }
        reportType.setProperties(new HashMap<String, ReportProperty>());
        for (String key : type.getProperties().keySet()) {
            ReportPropertyDefinitionVersion propDef = type.getProperties().get(key);
            reportType.getProperties().put(key, toReportProperty(propDef));
        }
        // Parameters and SQL chunks come only from children, but both maps are created up front so
        // they are non-null even for a type without children.
        reportType.setParameters(new HashMap<String, ReportParameter>());
        reportType.setSqlChunks(new HashMap<String, String>());

        Set<DefinitionVersion> childs = type.findAllChildren();
        for (DefinitionVersion child : childs) {
            if (DefinitionType.REPORT_PROPERTY.equals(child.getDefinition().getDefinitionType())) {
                ReportPropertyDefinitionVersion property = (ReportPropertyDefinitionVersion) child;
                reportType.getProperties().put(property.getAnalyticsName(), toReportProperty(property));
            } else if (DefinitionType.REPORT_PARAMETER.equals(child.getDefinition().getDefinitionType())) {
                ReportParameterDefinitionVersion parameter = (ReportParameterDefinitionVersion) child;
                reportType.getParameters().put(parameter.getAnalyticsName(), toReportParameter(parameter));
            } else if (DefinitionType.REPORT_SQL_CHUNK.equals(child.getDefinition().getDefinitionType())) {
                ReportSqlChunkDefinitionVersion sqlChunk = (ReportSqlChunkDefinitionVersion) child;
                String content = sqlChunk.getContent();
                // A null content is mapped to an empty chunk rather than a null map value.
                if (content == null) {
                    content = "";
                }
                // unescapeJava turns Java escape sequences in the stored text into real
                // characters. For example, the two characters backslash and n become one newline.
                reportType.getSqlChunks().put(sqlChunk.getAnalyticsName(), StringEscapeUtils.unescapeJava(content));
            }
        }

        return reportType;
    }

    private ReportParameter toReportParameter(final ReportParameterDefinitionVersion parameter) {
        if (parameter == null) {
            return null;
        }
        // Validate.notEmpty throws NullPointerException for a null name and
        // IllegalArgumentException for an empty one.
        Validate.notEmpty(parameter.getAnalyticsName());
        ReportParameter reportParameter = new ReportParameter();
        reportParameter.setName(parameter.getAnalyticsName());
        reportParameter.setType(parameter.getType());
        reportParameter.setMandatory(parameter.isMandatory());
        reportParameter.setValidationRegexp(parameter.getRegexp());
        return reportParameter;
    }

    private ReportProperty toReportProperty(final ReportPropertyDefinitionVersion property) {
        if (property == null) {
            return null;
        }
        // The name, the value and the visibility flag are passed through unchanged, with no check
        // on the name.
        return new ReportProperty(property.getAnalyticsName(), property.getAnalyticsPropertyValue(), property.isVisibleInLogi());
    }

}
