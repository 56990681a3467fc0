/*
 * Spring repository bean for TemplatePackage entities that finds templates by package type,
 * definition subtype and name through named queries. Each finder fixes or receives the
 * TemplatePackageType as a bound parameter. BusinessProcessTemplate lookup by id goes straight to
 * the service with that class instead of the DAO's entity class.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.dataaccess.QueryParameter;
import com.lorlarix.footprints.core.domain.business.BusinessProcessTemplate;
import com.lorlarix.footprints.core.domain.business.ContainerTemplate;
import com.lorlarix.footprints.core.domain.business.DefinitionSubtype;
import com.lorlarix.footprints.core.domain.business.TemplatePackage;
import com.lorlarix.footprints.core.domain.business.TemplatePackageType;

import java.util.List;

import org.apache.commons.lang3.Validate;
import org.springframework.stereotype.Repository;

/**
 * The implementation of {@link TemplatePackageDao}.
 * 
 */
@Repository("templatePackageDao")
public class DefaultTemplatePackageDao extends DefaultBaseDao<TemplatePackage> implements TemplatePackageDao {

    public DefaultTemplatePackageDao() {
        super(TemplatePackage.class);
    }

    @Override
    public ContainerTemplate findContainerTemplateByName(DefinitionSubtype subtype, String templateName) {
        // The array is passed as the varargs argument of the single-result helper. Subtype and
        // name are not null-checked.
        QueryParameter[] parameters = new QueryParameter[] {
            new QueryParameter("type", TemplatePackageType.CONTAINER),
            new QueryParameter("definitionSubtype", subtype),
            new QueryParameter("templateName", templateName) };
        // The result is cast to ContainerTemplate by inference.
        return executeSingleResultNamedQuery("TemplatePackage.getTemplatePackageByName", parameters);

    }

    @Override
    public List<BusinessProcessTemplate> findAllBusinessProcessTemplates() {
        QueryParameter parameter = new QueryParameter("type",
                TemplatePackageType.BUSINESS_PROCESS);
        // The type is fixed to BUSINESS_PROCESS, and the list element type is inferred from the
        // return type.
        return executeNamedQuery("TemplatePackage.getTemplatePackageByType", parameter);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends TemplatePackage> T findDefaultTemplate(DefinitionSubtype subtype,
            TemplatePackageType templateType) {
        Validate.notNull(subtype);
        Validate.notNull(templateType);

        // Unchecked cast to the caller's T. The systemTemplate parameter is bound to true, so only
        // packages matching that flag are returned.
        return (T) executeSingleResultNamedQuery("TemplatePackage.getTemplatePackageBySubtype",
                new QueryParameter("type", templateType), new QueryParameter(
                        "definitionSubtype", subtype), new QueryParameter(
                        "systemTemplate", true));
    }

    @Override
    public BusinessProcessTemplate getBusinessProcessTemplateById(Long id) {
        Validate.notNull(id);
        // Retrieves by BusinessProcessTemplate.class rather than the DAO's TemplatePackage class.
        return getDataAccessService().retrieve(BusinessProcessTemplate.class, id);
    }
}
