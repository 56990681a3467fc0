/*
 * Common base for external data source definitions: it adds the active flag and the link to an
 * external mapping, files every such definition under the business external data category and the
 * business area, and picks the search source from the concrete subclass.
 */
package com.lorlarix.footprints.core.domain.business;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.externaldata.ExternalDataServiceErrorCode;
import com.lorlarix.footprints.core.externaldata.ExternalDataServiceException;
import com.lorlarix.footprints.core.search.query.SearchSource;

import javax.xml.bind.annotation.XmlTransient;

@XmlTransient
public abstract class ExternalDataSourceDefinitionVersion extends DefinitionVersion {

    private static final long serialVersionUID = -8431791619559194365L;

    public Boolean getIsActive() {
        return getRequiredValue("externalSourceIsActive", Boolean.class);
    }

    public void setIsActive(Boolean isActive) {
        updateValue("externalSourceIsActive", isActive);
    }
    
    public ExternalMappingDefinitionVersion findExternalMappingDefinitionVersion(){
        return findToDefinitionVersion(ExternalMappingDefinitionVersion.class);
    }

    private ExternalMappingDefinitionVersion getExternalMappingDefinitionVersion() {
        return findExternalMappingDefinitionVersion();
    }

    /**
     * Attaches the mapping through addChildDefinitionVersion; finding it later goes through
     * findToDefinitionVersion.
     */
    public void setExternalMappingDefinitionVersion(ExternalMappingDefinitionVersion externalMappingDefinitionVersion) {
        addChildDefinitionVersion(externalMappingDefinitionVersion);
    }

    @Override
    public ConfigurationCategoryType getCategory() {
        return ConfigurationCategoryType.BUSINESS_EXTERNAL_DATA;
    }
    
    @Override
    public ConfigurationAreaType getArea() {
        return ConfigurationAreaType.BUSINESS;
    }
    
    /**
     * Based on external source type retrieve corresponding SearchSource.
     * @return SearchSource
     */
    public SearchSource getSourceForSearch() {
        // Chooses by runtime type; any subclass other than the LDAP, Salesforce and external
        // database connection types throws ExternalDataServiceException with UNEXPECTED_ERROR.
        if (this instanceof LdapConnectionDefinitionVersion) {
            return SearchSource.LDAP;
        }
        else if (this instanceof SalesforceConnectionDefinitionVersion) {
            return SearchSource.SALESFORCE;
        }
        else if(this instanceof ExternalDBConnectionDefinitionVersion) {
            return SearchSource.EXTERNAL_DATABASE;
        }
        else {
            throw new ExternalDataServiceException(ExternalDataServiceErrorCode.UNEXPECTED_ERROR);
        }
    }
}
