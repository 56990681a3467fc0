/*
 * Merges a new container definition version's category tree into an old one by matching nodes on
 * definition name, then repoints category tree fields in the old container's items.
 * mergeCategoryTreeNodes first checks the old container's subtype, then takes the top-level nodes
 * of both containers and walks them level by level. Each new node with a same-named old node is
 * given the old node's definition and yields a (new GUID, old GUID) pair. Those pairs then rewrite
 * the value of each category tree field whose value equals a new GUID. Nodes and fields are
 * changed in place and nothing is returned.
 */
package com.lorlarix.footprints.business.container.definition;

import com.lorlarix.footprints.core.domain.business.CategoryTreeNodeDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ContainerType;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.infrastructure.utility.common.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class CategoryTreeTemplateHelper {

    public void mergeCategoryTreeNodes( ContainerDefinitionVersion newContainer,
                                        ContainerDefinitionVersion oldContainer ) {
        // Only the old container's subtype is checked; for any subtype other than the two accepted
        // ones, neither container is touched.
        if ( containerCanHaveCategoryTree( oldContainer ) ) {
            Set<CategoryTreeNodeDefinitionVersion> categoryTreesFromNew = newContainer.findToDefinitionVersions(
                CategoryTreeNodeDefinitionVersion.class );
            Set<CategoryTreeNodeDefinitionVersion> categoryTreesFromOld = oldContainer.findToDefinitionVersions(
                CategoryTreeNodeDefinitionVersion.class );
            // Holds pairs for the matched nodes at every level, including those produced at child
            // levels by the recursion.
            List<Pair<String, String>> guidsForReplacementInCategoryTreeFields =
                setExistingDefinitionToCategoryTreeFromTemplateRecursively( categoryTreesFromNew,
                                                                            categoryTreesFromOld );

            // The fields rewritten are those of the old container's items, not the new
            // container's.
            updateCategoryTreeFieldsInItems( guidsForReplacementInCategoryTreeFields,
                                             oldContainer );
        }

    }

    private boolean containerCanHaveCategoryTree( final ContainerDefinitionVersion container ) {
        // The subtype name is compared case-sensitively with the enum constant names, so only a
        // name such as "KNOWLEDGE_BASE" or "SERVICE_PORTFOLIO" exactly matches.
        String containerType = container.getDefinition().getDefinitionSubtype().getName();
        return ContainerType.KNOWLEDGE_BASE.name().equals( containerType ) ||
               ContainerType.SERVICE_PORTFOLIO.name().equals( containerType );
    }


    /**
     * Returns one (new GUID, old GUID) pair for each new node, at any level, that has a
     * same-named old node. Unmatched nodes give null and are filtered out, so empty or unmatched
     * input yields an empty list.
     */
    private List<Pair<String, String>> setExistingDefinitionToCategoryTreeFromTemplateRecursively(
        Collection<CategoryTreeNodeDefinitionVersion> categoryTreesFromNew,
        Collection<CategoryTreeNodeDefinitionVersion> categoryTreesFromOld ) {

        // Each new node becomes either a list of pairs for it and its matched descendants or null;
        // nulls are dropped and the lists are flattened in the order of the new collection.
        return categoryTreesFromNew.stream()
                                   .map( categoryFromNew -> replaceDefinition( categoryFromNew,
                                                                               categoryTreesFromOld ) )
                                   .filter( Objects::nonNull )
                                   .flatMap( List::stream )
                                   .collect( Collectors.toList() );
    }

    private List<Pair<String, String>> replaceDefinition( final CategoryTreeNodeDefinitionVersion categoryFromNew,
                                                          final Collection<CategoryTreeNodeDefinitionVersion> categoryTreesFromOld ) {
        String definitionName = categoryFromNew.getDefinition().getName();
        // If several old nodes share the name, the first one the old collection yields is used;
        // names are compared exactly.
        Optional<CategoryTreeNodeDefinitionVersion> matchedOldCategory = categoryTreesFromOld.stream()
                                                                                             .filter(
                                                                                                 categoryFromOld -> definitionName.equals(
                                                                                                     categoryFromOld.getDefinition()
                                                                                                                    .getName() ) )
                                                                                             .findFirst();
        if ( matchedOldCategory.isPresent() ) {
            CategoryTreeNodeDefinitionVersion categoryFromOld = matchedOldCategory.get();
            // Read before the definition is replaced on the next line, so the pair keeps the GUID
            // the new node had before merging.
            String definitionGuidFromNew = categoryFromNew.getDefinitionGuid();
            // From here the new node points at the same definition object as the matched old node.
            categoryFromNew.setDefinition( categoryFromOld.getDefinition() );
            List<Pair<String, String>> pairs = new ArrayList<>();
            pairs.add( new Pair<>( definitionGuidFromNew,
                                   categoryFromOld.getDefinitionGuid() ) );
            // Children are matched only against the matched old node's own children, one level at
            // a time. Their pairs follow this node's pair.
            pairs.addAll( setExistingDefinitionToCategoryTreeFromTemplateRecursively( categoryFromNew.getChildren(),
                                                                                      categoryFromOld.getChildren() ) );
            return pairs;
        }
        // Null tells the caller to drop this node; an unmatched node's children are never visited,
        // so none of its descendants produce pairs.
        return null;
    }

    private void updateCategoryTreeFieldsInItems( List<Pair<String, String>> guidToReplaceInCategoryTreeFieldDefinitionVersion,
                                                  ContainerDefinitionVersion oldContainer ) {
        // Gathers the field definition versions of every item in the old container and keeps only
        // category tree fields.
        oldContainer.findItemDefinitionVersions()
                    .stream()
                    .flatMap( itemDefinitionVersion -> itemDefinitionVersion.findFieldDefinitionVersions().stream() )
                    .filter( fieldDefinitionVersion ->
                                 FieldType.CATEGORYTREEFIELD.equals( fieldDefinitionVersion.getFieldType() ) )
                    .forEach( fieldDefinitionVersion -> {
                        String oldValue = fieldDefinitionVersion.getCategoryTreeValue();
                        // Uses the first pair whose new GUID equals the field's current value; for
                        // example, with pairs (N1, O1) and (N2, O2), a field holding N2 is set to
                        // O2, and a field whose value matches no pair keeps it.
                        guidToReplaceInCategoryTreeFieldDefinitionVersion.stream()
                                                                         .filter( pair ->
                                                                                      pair.getFirstElement().equals( oldValue ) )
                                                                         .findFirst()
                                                                         .map( Pair::getSecondElement )
                                                                         .ifPresent( fieldDefinitionVersion::setCategoryTreeValue );
                    } );


    }

}
