/*
 * Persists item type definition versions and looks up the single one that matches a definition
 * subtype.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.business.DefinitionSubtype;
import com.lorlarix.footprints.core.domain.business.ItemTypeDefinitionVersion;

public interface ItemTypeDao extends BaseDao<ItemTypeDefinitionVersion> {

	ItemTypeDefinitionVersion findBySubtype(DefinitionSubtype subtype);

}
