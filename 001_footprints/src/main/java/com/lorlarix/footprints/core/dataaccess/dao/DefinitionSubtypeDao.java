package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.business.DefinitionSubtype;
import com.lorlarix.footprints.core.domain.business.DefinitionType;

import java.util.List;

/**
 * Definiton sub type data access object type.
 * 
 */
public interface DefinitionSubtypeDao extends BaseDao<DefinitionSubtype> {

    /**
     * Finds definition subtype by name.
     * 
     * @param name name of subtype to find.
     * @return subtype with given name, <code>null</code> if subtype was not found.
     */
    DefinitionSubtype findByName(String name);

    /**
     * Find all definition subtypes.
     * 
     * @return a <code>List</code> of all definition subtypes.
     */
    List<DefinitionSubtype> findAll();

    /**
     * Finds list of sub types by definition type.
     * 
     * @param type specifies definition type.
     * @return list of subtypes for specified definition type.
     */
    List<DefinitionSubtype> findByDefinitionType(DefinitionType type);

    /**
     * Finds child definition subtypes by parent id.
     * 
     * @param parentId the id of the parent subtype
     * @return a <code>List</code> of child definition subtypes for specified parent id
     */
    List<DefinitionSubtype> findChildSubtypes(Long parentId);

}
