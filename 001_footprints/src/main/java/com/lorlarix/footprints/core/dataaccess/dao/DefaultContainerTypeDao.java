/*
 * Finds the active CONTAINER_TYPE definition version for a subtype. It delegates to the injected
 * DefinitionVersionDao and casts the first result to ContainerTypeDefinitionVersion.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.business.ContainerTypeDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionSubtype;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;

import java.util.List;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * The CONTAINER_TYPE definitions, one active version per definition subtype.
 */
@Repository
public class DefaultContainerTypeDao extends DefaultBaseDao<ContainerTypeDefinitionVersion> implements ContainerTypeDao {

    @Autowired
    private DefinitionVersionDao _definitionVersionDao;

    /** Constructor. */
    public DefaultContainerTypeDao() {
        super(ContainerTypeDefinitionVersion.class);
    }

    @Override
    public ContainerTypeDefinitionVersion findBySubtype(DefinitionSubtype subtype) {
        Validate.notNull(subtype);
        // Passes -1 as both offset and max results. If several active versions come back, only the
        // first is used, and an empty list yields null.
        List<DefinitionVersion> versions = _definitionVersionDao.findByTypeAndSubtypeAndStatus(DefinitionType.CONTAINER_TYPE,
                subtype, DefinitionVersionStatus.ACTIVE, -1, -1);
        // The cast throws ClassCastException if the first version returned is of another class.
        return versions.isEmpty() ? null : (ContainerTypeDefinitionVersion) versions.get(0);
    }
}
