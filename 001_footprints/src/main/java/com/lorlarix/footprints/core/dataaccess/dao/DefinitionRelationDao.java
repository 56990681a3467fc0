package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.business.DefinitionRelation;

/**
 * The DAO for {@link DefinitionRelation}.
 * 
 */
public interface DefinitionRelationDao extends BaseDao<DefinitionRelation> {

}
