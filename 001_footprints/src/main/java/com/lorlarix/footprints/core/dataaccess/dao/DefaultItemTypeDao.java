/*
 * Finds the active ITEM_TYPE definition version for a definition subtype. It asks the injected
 * DefinitionVersionDao for matching versions and casts the first hit to ItemTypeDefinitionVersion.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.business.ItemTypeDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionSubtype;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;

import java.util.List;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * The ITEM_TYPE definitions, one active version per definition subtype.
 */
@Repository
public class DefaultItemTypeDao extends DefaultBaseDao<ItemTypeDefinitionVersion> implements ItemTypeDao {

    @Autowired
    private DefinitionVersionDao _definitionVersionDao;

    /** Constructor. */
    public DefaultItemTypeDao() {
        super(ItemTypeDefinitionVersion.class);
    }

    @Override
    public ItemTypeDefinitionVersion findBySubtype(DefinitionSubtype subtype) {
        // A null subtype makes Validate throw NullPointerException before any query runs.
        Validate.notNull(subtype);
        // The type and status are fixed to ITEM_TYPE and ACTIVE, so only the subtype varies. The
        // two trailing -1 values are passed unchanged as the limit arguments.
        List<DefinitionVersion> versions = _definitionVersionDao.findByTypeAndSubtypeAndStatus(DefinitionType.ITEM_TYPE,
                subtype, DefinitionVersionStatus.ACTIVE, -1, -1);
        // An empty list gives null. Otherwise only the first version is used, and the cast throws
        // ClassCastException if that row is not an ItemTypeDefinitionVersion.
        return versions.isEmpty() ? null : (ItemTypeDefinitionVersion) versions.get(0);
    }
}
