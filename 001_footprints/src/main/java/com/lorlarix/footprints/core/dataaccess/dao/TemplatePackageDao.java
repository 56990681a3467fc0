package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.business.BusinessProcessTemplate;
import com.lorlarix.footprints.core.domain.business.ContainerTemplate;
import com.lorlarix.footprints.core.domain.business.DefinitionSubtype;
import com.lorlarix.footprints.core.domain.business.TemplatePackage;
import com.lorlarix.footprints.core.domain.business.TemplatePackageType;

import java.util.List;

/**
 * Lookups for template packages and the templates they hold. findDefaultTemplate binds T only from
 * the caller's assignment. Generics are erased, so asking for the wrong subtype still compiles and
 * fails with a ClassCastException where the result is assigned. Its parameters come subtype first,
 * then template type, and findContainerTemplateByName needs both a subtype and a name.
 */
public interface TemplatePackageDao extends BaseDao<TemplatePackage> {

    /**
     * Find ContainerTemplate by its Name value and DefinitionSubtype.
     *
     * @param definitionSubtype the definition subtype
     * @param name              the template name
     * @return the found ContainerTemplate
     */
    ContainerTemplate findContainerTemplateByName(
            DefinitionSubtype definitionSubtype,
            String name);

    /**
     * Find all current BusinessProcessTemplate entries of every DefinitionSubtype.
     *
     * @return List of found BusinessProcessTemplate entries. If no BusinessProcessTemplate was found, an empty List is returned.
     */
    List<BusinessProcessTemplate> findAllBusinessProcessTemplates();

    /**
     * Get BusinessProcessTemplate by id.
     *
     * @param id BusinessProcessTemplate id to retrieve.
     * @return Found BusinessProcessTemplate entry, or null if there is no BusinessProcessTemplate entry with passed id.
     */
    BusinessProcessTemplate getBusinessProcessTemplateById(Long id);

    /**
     * <p>Gets the default system template package by type.</p>
     * <div>
     * <p>It performs the following procedure: {@code //find Global definition id from Global key
     * Long definitionId = Definition.GLOBAL_DEFINITION_ID;
     * //recursively search for a default template in global and all model definitions
     * find the lowest level default VIA assignment and test for match on Subtype and templateType
     * if not return it;
     * else return default 'Template for All' VIA, if subtype is TEMPLATE_FOR_ALL or null if none found}
     * </div>
     * <p>Template interface type is NOT checked for type correctness</p>
     *
     * @param <T>    the generic type
     * @param templateType <code>TemplatePackageType</code>
     * @param subtype      <code>DefinitionSubtype</code>
     * @return the default template package
     */
    <T extends TemplatePackage> T findDefaultTemplate(DefinitionSubtype subtype, TemplatePackageType templateType);
}
