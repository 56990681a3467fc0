/*
 * Deletes and replaces external mapping definition versions through the definition version and
 * relation DAOs. An update first removes every relation the stored version points to. It then
 * saves the given definition and re-adds each relation of the saved mapping, together with that
 * relation's target definition version.
 */
package com.lorlarix.footprints.business.mapping;

import com.lorlarix.footprints.core.dataaccess.dao.DefinitionRelationDao;
import com.lorlarix.footprints.core.dataaccess.dao.DefinitionVersionDao;
import com.lorlarix.footprints.core.domain.business.DefinitionRelation;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ExternalMappingDefinitionVersion;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("mappingService")
public class DefaultMappingService implements MappingService {

    @Autowired
    private DefinitionVersionDao _definitionVersionDao;

    @Autowired
    private DefinitionRelationDao _defaultDefinitionRelationDao;

    public void deleteMapping(long id) {
        // The cast assumes the id belongs to an external mapping; a definition of another type
        // throws ClassCastException before anything is removed.
        ExternalMappingDefinitionVersion defVersion =  (ExternalMappingDefinitionVersion) _definitionVersionDao.findById(id);
        _definitionVersionDao.remove(defVersion);
    }

    @Override
    public ExternalMappingDefinitionVersion updateMapping(ExternalMappingDefinitionVersion definition) {

        // retrieve stored version
        ExternalMappingDefinitionVersion storedVersion =  (ExternalMappingDefinitionVersion) _definitionVersionDao.findById(definition.getId());

        // remove all relations attached
        Object[] definitionRelationArrays = storedVersion.getToDefinitionRelations().toArray();
        // Iterating an array copy keeps the loop independent of the stored collection while its
        // relations are being removed.
        for( Object element : definitionRelationArrays ) {
            DefinitionRelation definitionRelation = (DefinitionRelation) element;
            _defaultDefinitionRelationDao.remove(definitionRelation);
        }

        // save new mapping and its relations
        ExternalMappingDefinitionVersion savedMapping = (ExternalMappingDefinitionVersion) _definitionVersionDao.update(definition);
        // Relations are read from the version returned by update rather than from the argument, so
        // they reflect what the DAO saved.
        Object[] definitionRelationArray = savedMapping.getToDefinitionRelations().toArray();
        for( Object element : definitionRelationArray ) {
            DefinitionRelation definitionRelation = (DefinitionRelation) element;
            DefinitionVersion targetDefinitionVersion = definitionRelation.getToDefinitionVersion();
            // the target definition version is saved before its relation
            _definitionVersionDao.add(targetDefinitionVersion);
            _defaultDefinitionRelationDao.add(definitionRelation);
        }

        return savedMapping;
    }

}
