package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.business.DefinitionRelation;

import org.springframework.stereotype.Repository;

/**
 * Relations between definition versions.
 */
@Repository
public class DefaultDefinitionRelationDao extends DefaultBaseDao<DefinitionRelation> implements DefinitionRelationDao {

    /** Constructor. */
    public DefaultDefinitionRelationDao() {
        super(DefinitionRelation.class);
    }
}
