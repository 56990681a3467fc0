/*
 * Reads definition subtypes by id, name, definition type and parent through named queries on
 * DefinitionSubtype. Ids come in as long or Long but are bound as Integer. The name, type and
 * parent id are checked for null with Validate before the query runs.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.dataaccess.QueryParameter;
import com.lorlarix.footprints.core.domain.business.DefinitionSubtype;
import com.lorlarix.footprints.core.domain.business.DefinitionType;

import java.util.List;

import org.apache.commons.lang3.Validate;
import org.springframework.stereotype.Repository;

/**
 * Definition subtypes (seeded rows with fixed ids).
 */
@Repository
public class DefaultDefinitionSubtypeDao extends DefaultBaseDao<DefinitionSubtype> implements DefinitionSubtypeDao {

    /** Constructor. */
    public DefaultDefinitionSubtypeDao() {
        super(DefinitionSubtype.class);
    }

    @Override
    public DefinitionSubtype findById(long id) {
        // the subtype id is an integer column, so the id is narrowed for the look-up
        return executeSingleResultNamedQuery(DefinitionSubtype.FIND_BY_ID, new QueryParameter("id", Integer.valueOf((int) id)));
    }

    @Override
    public DefinitionSubtype findByName(String name) {
        Validate.notNull(name);
        return executeSingleResultNamedQuery(DefinitionSubtype.FIND_DEFINITION_SUBTYPE_BY_NAME, new QueryParameter("name", name));
    }

    @Override
    public List<DefinitionSubtype> findAll() {
        // Takes no parameters and returns every row the FIND_ALL_DEFINITION_SUBTYPE query yields.
        return executeNamedQuery(DefinitionSubtype.FIND_ALL_DEFINITION_SUBTYPE);
    }

    @Override
    public List<DefinitionSubtype> findByDefinitionType(DefinitionType type) {
        Validate.notNull(type);
        return executeNamedQuery(DefinitionSubtype.FIND_DEFINITION_SUBTYPE_BY_DEFINITION_TYPE, new QueryParameter(
                "definitionType", type));
    }

    @Override
    public List<DefinitionSubtype> findChildSubtypes(Long parentId) {
        Validate.notNull(parentId);
        // Long.intValue narrows the parent id the same way findById does. The Validate.notNull
        // above rejects a null parent with its own exception before intValue is reached.
        return executeNamedQuery(DefinitionSubtype.FIND_CHILD_DEFINITION_SUBTYPES, new QueryParameter("parentId",
                Integer.valueOf(parentId.intValue())));
    }
}
