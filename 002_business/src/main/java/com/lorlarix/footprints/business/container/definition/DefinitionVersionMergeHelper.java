/*
 * Merges a source definition-version graph into a target graph in place. The public merge first
 * flattens both graphs into maps keyed by the subclass's GUID function. It then walks the two
 * graphs together from the roots. At each level it copies setting values into the target and
 * compares outgoing relations through subclass-made wrappers. Target-only relations are removed,
 * source-only relations are added through addRelation, and shared HIERARCHY relations are followed
 * recursively. One processed set, shared across the recursion, stops any source version from being
 * merged twice.
 */
package com.lorlarix.footprints.business.container.definition;

import com.google.common.base.Function;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.core.dataaccess.dao.DefinitionRelationDao;
import com.lorlarix.footprints.core.domain.TextValidationUtils;
import com.lorlarix.footprints.core.domain.business.DefinitionRelation;
import com.lorlarix.footprints.core.domain.business.DefinitionRelationType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class DefinitionVersionMergeHelper {

    /**
     * Used only when a removed relation points at a version with several parents, so that just the
     * link is dropped.
     */
    @Autowired
    private DefinitionRelationDao _definitionRelationDao;

    /**
     * Performs the recursive subgraph deletion for removed relations whose target has at most one
     * parent.
     */
    @Autowired
    private DefinitionDeleteHelper _definitionDeleteHelper;

    /**
     * Returns the same target instance it was given, after mutating it. Every version deleted
     * along the way is added to deletedDefinitionVersions for the caller.
     */
    public DefinitionVersion merge(DefinitionVersion target, DefinitionVersion source, Set<DefinitionVersion> deletedDefinitionVersions) {
        Map<String, DefinitionVersion> flatGraph = transformGraphToFlatStructure(target, getGuidExtractionFunction());
        Map<String, DefinitionVersion> flatGraphSource = transformGraphToFlatStructure(source, getGuidExtractionFunction());
        merge(target, source, new HashSet<DefinitionVersion>(), flatGraph, flatGraphSource, deletedDefinitionVersions);
        return target;
    }

    private void merge(DefinitionVersion target, DefinitionVersion source, Set<DefinitionVersion> processedVersions,
                       Map<String, DefinitionVersion> flatGraphTarget, Map<String, DefinitionVersion> flatGraphSource,
                       Set<DefinitionVersion> deletedDefinitionVersions) {
        // The check returns false once the source version is already in the set, so cycles or
        // shared children in the source graph end the recursion here.
        if (!checkIfAlreadyProcessed(source, processedVersions)) {
            return;
        }

        // Only the source is normalized here; the target receives its setting values on the next
        // line.
        normalizeNameAndDescription(source);
        target.updateValues(source.getConfigurationSettingValues());
        Set<DefinitionRelation> targetToDefinitionRelations1 = target.getToDefinitionRelations();
        Set<DefinitionRelation> sourceToDefinitionRelations1 = source.getToDefinitionRelations();
        Set<DefinitionRelationWrapper> sourceToDefinitionRelations = wrapDefinitionRelations(sourceToDefinitionRelations1);
        Set<DefinitionRelationWrapper> targetToDefinitionRelations = wrapDefinitionRelations(targetToDefinitionRelations1);

        // Membership is decided by the wrapper's equals. For example, target {A,B} and source
        // {B,C} give added {C} and removed {A}.
        Set<DefinitionRelationWrapper> targetIntersection = Sets.intersection(targetToDefinitionRelations, sourceToDefinitionRelations);
        Set<DefinitionRelationWrapper> addedRelations = Sets.difference(sourceToDefinitionRelations, targetIntersection);
        Set<DefinitionRelationWrapper> removedRelations = Sets.difference(targetToDefinitionRelations, targetIntersection);


        // Removals run before additions. Both then read the relation sets again, which is why the
        // wrappers are rebuilt below.
        removeRelationsAndTheirSubgraphs(removedRelations, flatGraphSource, deletedDefinitionVersions);
        addRelations(target, addedRelations, flatGraphTarget);
        //recalculate relations after removal
        sourceToDefinitionRelations = wrapDefinitionRelations(source.getToDefinitionRelations());
        targetToDefinitionRelations = wrapDefinitionRelations(target.getToDefinitionRelations());
        targetIntersection = Sets.intersection(targetToDefinitionRelations, sourceToDefinitionRelations);
        // Guava intersections yield elements from their first set. targetIntersection therefore
        // yields the target's wrappers, and this view yields the source's equal wrappers, so each
        // pair below carries both graphs' child versions.
        Sets.SetView<DefinitionRelationWrapper> sourceIntersection = Sets.intersection(sourceToDefinitionRelations, targetIntersection);


        // Each target wrapper is paired with its equal source wrapper. Only HIERARCHY links
        // recurse, and the break stops the search after the first match.
        for (DefinitionRelationWrapper targetRelation : targetIntersection) {
            for (DefinitionRelationWrapper sourceRelation : sourceIntersection) {
                if (targetRelation.equals(sourceRelation)
                        && targetRelation.getRelationType() == DefinitionRelationType.HIERARCHY) {
                    DefinitionVersion targetDefinitionVersion = targetRelation.getToDefinitionVersion();
                    DefinitionVersion sourceDefinitionVersion = sourceRelation.getToDefinitionVersion();
                    merge(targetDefinitionVersion, sourceDefinitionVersion, processedVersions, flatGraphTarget, flatGraphSource, deletedDefinitionVersions);
                    break;
                }
            }

        }

    }


    protected void removeRelationsAndTheirSubgraphs(Set<DefinitionRelationWrapper> definitionRelations, Map<String, DefinitionVersion> flatGraphSource,
                                                    Set<DefinitionVersion> deletedDefinitionVersions) {
        // Iterates a snapshot copy because the argument is a lazily computed set view.
        for (DefinitionRelationWrapper definitionRelation : Sets.newHashSet(definitionRelations)) {
            // A child with more than one parent is still reachable elsewhere, so only this
            // relation row is removed. Otherwise the child and its subgraph are deleted.
            if (isHierarchyCyclesDetected(definitionRelation)) {
                _definitionRelationDao.remove(definitionRelation.getDefinitionRelation());
            } else {

                removeDefinitionVersion(flatGraphSource, definitionRelation.getToDefinitionVersion(), deletedDefinitionVersions);
            }
        }
    }

    protected void removeDefinitionVersion(Map<String, DefinitionVersion> flatGraphSource, DefinitionVersion toDefinitionVersion, Set<DefinitionVersion> deletedDefinitionVersions) {
        // Passes the source flat map and the subclass GUID function to the delete helper.
        _definitionDeleteHelper.deleteDefinitionVersionRecursively(toDefinitionVersion, flatGraphSource, getGuidExtractionFunction(), deletedDefinitionVersions);
    }

    private boolean isHierarchyCyclesDetected(DefinitionRelationWrapper definitionRelation) {
        // True when findAllParents returns two or more entries.
        return definitionRelation.getToDefinitionVersion().findAllParents().size()>1;
    }

    private void addRelations(DefinitionVersion target, Set<DefinitionRelationWrapper> addedRelations, Map<String, DefinitionVersion> flatGraphTarget) {
        for (DefinitionRelationWrapper addedRelation : Sets.newHashSet(addedRelations)) {
            DefinitionVersion toDefinitionVersion = addedRelation.getToDefinitionVersion();
            addRelation(target, flatGraphTarget, toDefinitionVersion);
        }
    }

    /**
     * Subclass hook that links toDefinitionVersion under target. It can use flatGraphTarget to
     * look up versions already in the target graph.
     */
    protected abstract void addRelation(DefinitionVersion target, Map<String, DefinitionVersion> flatGraphTarget, DefinitionVersion toDefinitionVersion);

    protected boolean checkIfAlreadyProcessed(DefinitionVersion version, Set<DefinitionVersion> processedVersions) {
        // Set.add returns true only on the first insertion, so true means the version has not been
        // visited yet.
        return processedVersions.add(version);
    }

    protected Map<String, DefinitionVersion> transformGraphToFlatStructure(DefinitionVersion definitionVersion, Function<DefinitionVersion, String> function) {
        Map<String, DefinitionVersion> definitionVersions = new HashMap<>();
        transformGraphToFlatStructure(definitionVersion, definitionVersions, function);
        return definitionVersions;
    }

    private void transformGraphToFlatStructure(DefinitionVersion definitionVersion,
                                                           Map<String, DefinitionVersion> definitionVersions, Function<DefinitionVersion, String> function) {
        // Already-keyed GUIDs stop the walk, which keeps cyclic graphs from recursing forever.
        if (definitionVersions.containsKey(getGuidExtractionFunction().apply(definitionVersion))) {
            return;
        }
        // A version whose GUID is null is left out of the map, but its relations are still
        // followed.
        if(getGuidExtractionFunction().apply(definitionVersion)!=null) {
            definitionVersions.put(getGuidExtractionFunction().apply(definitionVersion), definitionVersion);
        }

        for (DefinitionRelation definitionRelation : definitionVersion.getToDefinitionRelations()) {
            DefinitionVersion relatedDefinitionVersion = definitionRelation.getToDefinitionVersion();
            transformGraphToFlatStructure(relatedDefinitionVersion, definitionVersions, function);
        }
    }



    /**
     * Subclass entry point for merging associations between two versions; it is not called from
     * this class.
     */
    public abstract void mergeAssociations(DefinitionVersion target, DefinitionVersion source);

    /**
     * The wrapper's equals defines which relations count as the same when target and source
     * relation sets are compared.
     */
    protected abstract Set<DefinitionRelationWrapper> wrapDefinitionRelations(Set<DefinitionRelation> definitionRelations);

    protected abstract DefinitionVersion createDefinitionVersionFromExisting(
            DefinitionVersion existingDefinitionVersion);

    /**
     * Supplies the key for both flat maps and for the recursive delete.
     */
    protected abstract Function<DefinitionVersion, String> getGuidExtractionFunction();

    /**
     * Does nothing unless the version reports that validation is required. The external name is
     * validated and then stripped of script tags, while the description is only validated.
     */
    void normalizeNameAndDescription(DefinitionVersion version) {
        if (version.isValidationRequired()) {
            // validate/normalize definition and version
            // names/descriptions
            String externalName = TextValidationUtils.getValidString(
                    version.getExternalName(), true,
                    version.getExternalNameLabel());
            String descritpion = TextValidationUtils.getValidText(
                    version.getDescription(), version.getDescriptionLabel());

            externalName = TextValidationUtils
                    .sanitizeScriptTags(externalName);

            version.setExternalName(externalName);
            version.setDescription(descritpion);

        }
    }

}
