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

    /**
     * Takes the relation out of the sets of both versions it links before it is deleted, so the
     * parent's cascade does not save it again.
     */
    @Override
    public void remove(DefinitionRelation relation) {
        relation.getFromDefinitionVersion().getToDefinitionRelations().removeIf(relation::equals);
        relation.getToDefinitionVersion().getFromDefinitionRelations().removeIf(relation::equals);
        super.remove(relation);
    }
}
