/*
 * Data access for container type definition versions, adding a lookup that returns a single one
 * for a given DefinitionSubtype.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.business.ContainerTypeDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionSubtype;

public interface ContainerTypeDao extends BaseDao<ContainerTypeDefinitionVersion> {

    ContainerTypeDefinitionVersion findBySubtype(DefinitionSubtype subtype);

}
