/*
 * Deletes a definition version together with the subtree reached through its outgoing relations,
 * depth first, so children are handled before their parent. One set of visited versions, shared
 * across the walk, keeps cycles from being followed twice. A child with more than one parent is
 * not descended into; only the relation leading to it is removed. Each visited version is then
 * either detached in memory, when the supplied function's key for it is present in
 * flatGraphSource, or has its linked items processed and is removed through the DAO and recorded
 * in the caller's set of deleted versions.
 */
package com.lorlarix.footprints.business.container.definition;

import com.google.common.base.Function;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.business.calendar.TicketLinkDeleteHelper;
import com.lorlarix.footprints.core.dataaccess.dao.DefinitionRelationDao;
import com.lorlarix.footprints.core.dataaccess.dao.DefinitionVersionDao;
import com.lorlarix.footprints.core.domain.business.DefinitionRelation;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DefinitionDeleteHelper {

    @Autowired
    private DefinitionRelationDao _definitionRelationDao;
    @Autowired
    private DefinitionVersionDao _definitionVersionDao;
    @Autowired
    private TicketLinkDeleteHelper _ticketLinkDeleteHelper;

    /**
     * The caller supplies the key map, the key function and the set that collects versions removed
     * through the DAO; that set is added to, not replaced.
     */
    public void deleteDefinitionVersionRecursively(
            DefinitionVersion definitionVersion, Map<String, DefinitionVersion> flatGraphSource,
            Function<DefinitionVersion, String> function, Set<DefinitionVersion> deletedDefinitionVersions) {
        Set<DefinitionVersion> processedVersions = Sets.newHashSet();
        deleteDefinitionVersionCircularityProtected(definitionVersion, processedVersions, flatGraphSource, function,
                deletedDefinitionVersions);
    }

    public void deleteDefinitionVersionRecursively(DefinitionVersion definitionVersion) {
        Set<DefinitionVersion> processedVersions = Sets.newHashSet();
        // With an empty map no key can match, so every visited version is removed through the DAO,
        // and the collecting set is discarded afterwards.
        deleteDefinitionVersionCircularityProtected(definitionVersion, processedVersions,
                Collections.<String, DefinitionVersion>emptyMap(), new Function<DefinitionVersion, String>() {
                    @Override
                    public String apply(DefinitionVersion from) {
                        if (from != null) {
                            return from.getGuid();
                        }
                        return "";
                    }
                }, new HashSet<DefinitionVersion>());
    }

    public void deleteDefinitionRelation(DefinitionRelation relation) {
        _definitionRelationDao.remove(relation);
    }

    private void deleteDefinitionVersionCircularityProtected(
            DefinitionVersion definitionVersion, Set<DefinitionVersion> processedVersions,
            Map<String, DefinitionVersion> flatGraphSource, Function<DefinitionVersion, String> function,
            Set<DefinitionVersion> deletedDefinitionVersions) {
        if (isDefinitionVersionAlreadyProcessed(definitionVersion, processedVersions)) {
            return;
        }
        // Iterates over a copy so that relations removed during the walk do not change the
        // collection being looped over.
        Set<DefinitionRelation> toDefinitionRelations = Sets.newHashSet(definitionVersion.getToDefinitionRelations());
        for (DefinitionRelation relation : toDefinitionRelations) {
            DefinitionVersion childDefinitionVersion = relation.getToDefinitionVersion();
            // Example: a child with parents A and B, reached while deleting A, loses only the
            // relation from A and stays in place under B.
            if (isMultipleParentsDetected(childDefinitionVersion)) {
                _definitionRelationDao.remove(relation);
            } else {
                deleteDefinitionVersionCircularityProtected(childDefinitionVersion, processedVersions, flatGraphSource,
                        function, deletedDefinitionVersions);
            }
        }
        // Runs after the children loop, so the subtree below has already been removed or detached
        // by this point.
        if (flatGraphSource.containsKey(function.apply(definitionVersion))) {
            definitionVersion.remove();
        }  else {
            // Linked items are processed before the version is removed through the DAO.
            _ticketLinkDeleteHelper.processLinkedItems(definitionVersion);
            _definitionVersionDao.remove(definitionVersion);
            deletedDefinitionVersions.add(definitionVersion);
        }
    }

    private boolean isDefinitionVersionAlreadyProcessed(DefinitionVersion definitionVersion,
                                                        Set<DefinitionVersion> processedVersions) {
        // Set.add returns false for a version already present, so the first visit records it and
        // reports not yet processed.
        return !processedVersions.add(definitionVersion);
    }

    private boolean isMultipleParentsDetected(DefinitionVersion childDefinitionVersion) {
        // The count includes the parent currently being deleted, hence the test is more than one
        // rather than more than zero.
        return childDefinitionVersion.findAllParents().size() > 1;
    }
}
