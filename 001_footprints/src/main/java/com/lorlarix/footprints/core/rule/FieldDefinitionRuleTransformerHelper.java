/*
 * Works out which field identifiers a view definition's JSON content binds, and whether a given
 * field appears in every view that counts. Desktop content is an array of entries, each with a
 * fields array whose boundTo values are collected; mobile content is itself an array of identifier
 * strings. One shared static Jackson mapper parses both shapes, and any failure is rethrown as a
 * RuleServiceException with INVALID_CONFIGURATION_VALUE. isFieldAddedToEveryView skips views that
 * are blank, exactly "[]", or mobile without the mobile entitlement.
 */
package com.lorlarix.footprints.core.rule;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.core.domain.business.ViewDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ViewType;
import com.lorlarix.footprints.core.licensing.EntitlementHelper;
import com.lorlarix.footprints.core.licensing.LicenseItemType;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class FieldDefinitionRuleTransformerHelper {

    /**
     * Type tokens for the two content shapes: a set of strings for mobile and a list of
     * ViewContentDto for desktop.
     */
    public static final TypeReference JAVA_TYPE_VIEW_CONTENT_MOBILE = new TypeReference<Set<String>>() {};
    public static final TypeReference JAVA_TYPE_VIEW_CONTENT_DESKTOP = new TypeReference<List<ViewContentDto>>() {};

    private static ObjectMapper _MAPPER = new ObjectMapper();

    private List<ViewContentDto> readViewContent(ViewDefinitionVersion viewDefinitionVersion) {

        viewDefinitionVersion.getType();
        try {
            List<ViewContentDto> content = (List) _MAPPER.readValue(viewDefinitionVersion.getContent(),
                    JAVA_TYPE_VIEW_CONTENT_DESKTOP);

            return content;
        }
        catch (Throwable t) {
            // Catches Throwable, so malformed JSON, mapping errors and runtime errors all surface
            // as the rule-service configuration error.
            throw new RuleServiceException(RuleServiceErrorCode.INVALID_CONFIGURATION_VALUE, t);
        }
    }

    private Set<String> readFieldsUsedInViewTemplateForDesktop(ViewDefinitionVersion viewDefinitionVersion) {

        Set<String> fieldGuids = Sets.newHashSet();

        List<ViewContentDto> dtos = readViewContent(viewDefinitionVersion);

        // Duplicate bindings across entries collapse in the HashSet, and their order is not kept.
        for (ViewContentDto dto : dtos) {
            for (ViewContentFieldDto fieldDto : dto.getFields()) {
                fieldGuids.add(fieldDto.getBoundTo());
            }
        }

        return fieldGuids;
    }

    private Set<String> readFieldsUsedInViewTemplateForMobile(ViewDefinitionVersion viewDefinitionVersion) {
        try {
            return (Set) _MAPPER.readValue(viewDefinitionVersion.getContent(), JAVA_TYPE_VIEW_CONTENT_MOBILE);
        }
        catch (Throwable t) {
            throw new RuleServiceException(RuleServiceErrorCode.INVALID_CONFIGURATION_VALUE, t);
        }
    }

    public Set<String> readFieldsUsedInViewTemplate(ViewDefinitionVersion viewDefinitionVersion) {
        switch (viewDefinitionVersion.getType()) {
            case DESKTOP:
                return readFieldsUsedInViewTemplateForDesktop(viewDefinitionVersion);

            case MOBILE:
                return readFieldsUsedInViewTemplateForMobile(viewDefinitionVersion);

            default:
                // Any view type besides DESKTOP and MOBILE is rejected instead of being read.
                throw new IllegalStateException("Illegal type of ViewDefinitionVersion");

        }
    }

    // Returns false if just one accessible, non-empty view does not use this field
    public boolean isFieldAddedToEveryView(List<ViewDefinitionVersion> viewDefinitionVersions, String fieldDefinitionGuid) {

        // the field should be added to every accessible, non-empty view
        for (ViewDefinitionVersion viewDefinitionVersion : viewDefinitionVersions) {

            boolean isFieldAddedToView = false;

            // Only accessible views with content are checked, so an empty list, or a list holding
            // only skipped views, yields true.
            if (isViewAccessible(viewDefinitionVersion) && isNotEmptyView(viewDefinitionVersion)) {

                Set<String> userFieldsGuids = readFieldsUsedInViewTemplate(viewDefinitionVersion);

                if (userFieldsGuids.contains(fieldDefinitionGuid)) {
                    isFieldAddedToView = true;
                }

                if (!isFieldAddedToView) {
                    // Returns at the first counted view that lacks the field, without parsing the
                    // views after it.
                    return false;
                }

            }

        }

        return true;
    }

    boolean isViewAccessible(ViewDefinitionVersion viewDefinitionVersion) {

        // Mobile views count only when the mobile license item is entitled; every other type is
        // treated as accessible.
        if (viewDefinitionVersion.getType() == ViewType.MOBILE) {
            return EntitlementHelper.isEntitled(LicenseItemType.MOBILE);
        }

        return true;
    }

    private boolean isNotEmptyView(final ViewDefinitionVersion viewDefinitionVersion) {
        if (null != viewDefinitionVersion) {
            String content = viewDefinitionVersion.getContent();
            if (StringUtils.isNotBlank(content)) {
                // Only the exact text "[]" counts as empty; "[ ]" with a space is treated as
                // having content and gets parsed.
                if (content.equals("[]")) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Ignoring unknown properties lets each desktop entry carry other keys; only fields is bound.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ViewContentDto implements Serializable {
        private static final long serialVersionUID = 1L;
        private ViewContentFieldDto[] _fields;

        public ViewContentFieldDto[] getFields() {
            return _fields;
        }

        public void setFields(ViewContentFieldDto[] fields) {
            _fields = fields;
        }
    }

    /**
     * Holds the boundTo identifier of one field placed in a desktop view entry; other keys are
     * ignored.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ViewContentFieldDto implements Serializable {
        private static final long serialVersionUID = 1L;
        private String _boundTo;

        public String getBoundTo() {
            return _boundTo;
        }

        public void setBoundTo(String boundTo) {
            _boundTo = boundTo;
        }

    }
}
