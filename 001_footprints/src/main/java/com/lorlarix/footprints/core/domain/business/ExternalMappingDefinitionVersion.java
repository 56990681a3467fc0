/*
 * Models one version of an external mapping definition. Scalar properties such as the name, the
 * mapping type and the header flag are kept as keyed values through the inherited
 * getValue/updateValue pair. Per-field mappings are attached as child definition versions. Callers
 * add ExternalMappingFieldDefinitionVersion children, then read them back as a set, as a map keyed
 * by source or target field name, or as filtered views that match one name. The version reports
 * the business-definition category, the business area and ExternalMappingConfigurationSettings as
 * its setting key class.
 */
package com.lorlarix.footprints.core.domain.business;

import com.google.common.base.Predicate;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.core.domain.business.settings.ExternalMappingConfigurationSettings;
import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlTransient;

@XmlTransient
public class ExternalMappingDefinitionVersion extends DefinitionVersion {
    private static final long serialVersionUID = -8184446896674509874L;

    /**
     * Reads the value stored under "externalMappingName"; setName writes the same key, so the two
     * strings must stay identical.
     */
    public String getName() {
        return getValue("externalMappingName",
            String.class);
    }

    public void setName(String mappingName) {
        updateValue("externalMappingName", mappingName);
    }

    public String getMappingType() {
        return getValue("externalMappingType",
            String.class);
    }

    public void setMappingType(String mappingType) {
        updateValue("externalMappingType",
            mappingType);
    }

    /**
     * Returns a boxed Boolean rather than a primitive, read from the same
     * "externalMappingIsHeaderDisabled" key that the setter below writes.
     */
    public Boolean getIsHeaderDisabled() {
        return getValue(
            "externalMappingIsHeaderDisabled",
            Boolean.class);
    }

    public void setIsHeaderDisabled(Boolean isHeaderDisabled) {
        updateValue(
            "externalMappingIsHeaderDisabled",
            isHeaderDisabled);
    }

    @Override
    public Class<ExternalMappingConfigurationSettings> getSettingKeyClass() {
        return ExternalMappingConfigurationSettings.class;
    }

    @Override
    public ConfigurationCategoryType getCategory() {
        return ConfigurationCategoryType.BUSINESS_DEFINITION;
    }

    @Override
    public ConfigurationAreaType getArea() {
        return ConfigurationAreaType.BUSINESS;
    }
    
    public void addExternalMappingFieldDefinitionVersion(
        ExternalMappingFieldDefinitionVersion field) {
        addChildDefinitionVersion(field);
    }

    /**
     * Adds each field in list order through addChildDefinitionVersion without removing fields
     * already attached, and an empty list changes nothing. The list must not be null, because the
     * for-each loop dereferences it.
     */
    public void setExternalMappingFieldDefinitionVersionList(
        List<ExternalMappingFieldDefinitionVersion> fieldList) {
        for (ExternalMappingFieldDefinitionVersion field : fieldList) {
            addChildDefinitionVersion(field);
        }

    }

    private List<ExternalMappingFieldDefinitionVersion> getExternalMappingFieldDefinitionVersionList() {
        List<ExternalMappingFieldDefinitionVersion> result = new ArrayList<ExternalMappingFieldDefinitionVersion>(
            getExternalMappingFieldDefinitionVersions());
        return result;
    }

    /**
     * Collects the child definition versions of type ExternalMappingFieldDefinitionVersion through
     * findToDefinitionVersions; the map and filter lookups below start from this set.
     */
    public Set<ExternalMappingFieldDefinitionVersion> getExternalMappingFieldDefinitionVersions() {
        Set<ExternalMappingFieldDefinitionVersion> fieldDefinitions = findToDefinitionVersions(
            ExternalMappingFieldDefinitionVersion.class);
        return fieldDefinitions;
    }
    
    /**
     * Indexes the field set by source name when the flag is true, otherwise by target name. Keys
     * are not checked for uniqueness: if two fields share a key, HashMap.put keeps whichever comes
     * last in the set's iteration order, so two fields with source name "id" leave one entry. An
     * empty set gives an empty map.
     */
    public Map<String, ExternalMappingFieldDefinitionVersion> getExternalMappingFieldDefinitionVersions(boolean shouldBeKeySourceFieldName) {
        Set<ExternalMappingFieldDefinitionVersion> fieldDefinitions = getExternalMappingFieldDefinitionVersions();
        Map<String,ExternalMappingFieldDefinitionVersion> fieldDefinitionsByFieldName = new HashMap<>();
        
        for(ExternalMappingFieldDefinitionVersion externalMappingFieldDefinitionVersion: fieldDefinitions){
            String fieldNameKey;
            if(shouldBeKeySourceFieldName){
                fieldNameKey = externalMappingFieldDefinitionVersion.getSourceFieldName();
            }else{
                fieldNameKey = externalMappingFieldDefinitionVersion.getTargetFieldName();
            }
            fieldDefinitionsByFieldName.put(fieldNameKey, externalMappingFieldDefinitionVersion);
        }
        
        return fieldDefinitionsByFieldName;
    }

    /**
     * Returns a Guava Sets.filter view rather than a copy, so the predicate is applied when the
     * view is read. Null elements are skipped, and a null argument matches nothing because
     * equals(null) is false.
     */
    public Set<ExternalMappingFieldDefinitionVersion> findMappingFieldBySourceFieldName(
        final String sourceFieldName) {
        Set<ExternalMappingFieldDefinitionVersion> set = Sets.filter(
            getExternalMappingFieldDefinitionVersions(),
            new Predicate<ExternalMappingFieldDefinitionVersion>() {
                @Override
                public boolean apply(
                    ExternalMappingFieldDefinitionVersion mappingField) {

                    if (mappingField != null) {
                        return mappingField.getSourceFieldName().equals(
                            sourceFieldName);
                    }

                    return false;
                }
            });

        return set;

    }

    /**
     * Builds the same kind of filtered view as the source-name lookup, matching on target name. A
     * target of "amount" yields each field whose target name equals "amount" exactly, case
     * included.
     */
    public Set<ExternalMappingFieldDefinitionVersion> findMappingFieldByTargetFieldName(
        final String targetFieldName) {
        Set<ExternalMappingFieldDefinitionVersion> set = Sets.filter(
            getExternalMappingFieldDefinitionVersions(),
            new Predicate<ExternalMappingFieldDefinitionVersion>() {
                @Override
                public boolean apply(
                    ExternalMappingFieldDefinitionVersion mappingField) {

                    if (mappingField != null) {
                        return mappingField.getTargetFieldName().equals(
                            targetFieldName);
                    }

                    return false;
                }
            });

        return set;

    }
}
