/*
 * Updates an existing definition graph in place. Relations are wrapped so that a set can drop
 * duplicates, missing child nodes are rebuilt as shallow copies, and each node's associations are
 * synced from the source. Nodes are matched by GUID through getGuidExtractionFunction, which both
 * addRelation and mergeAssociations use for lookups in flattened maps. Category tree node
 * relations get their own wrapper, which matches on definitions and statuses instead of exact
 * versions. addRelation also treats superseded category tree nodes specially.
 */
package com.lorlarix.footprints.business.container.definition;

import com.google.common.base.Function;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.core.domain.business.Association;
import com.lorlarix.footprints.core.domain.business.CategoryTreeNodeDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionRelation;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.springframework.stereotype.Component;

@Component
@SuppressWarnings("hiding")
public class DefinitionVersionUpdateHelper extends DefinitionVersionMergeHelper
{
   /**
    * Wraps each relation so the returned HashSet collapses relations that the wrapper's equals
    * treats as the same; a duplicate is silently dropped by add.
    */
   @Override
   protected Set<DefinitionRelationWrapper> wrapDefinitionRelations(Set<DefinitionRelation> sourceToDefinitionRelations)
   {
      Set<DefinitionRelationWrapper> definitionRelations = new HashSet<>();
      for(DefinitionRelation sourceToDefinitionRelation : sourceToDefinitionRelations)
      {
         // isAssignableFrom on the runtime class is true when the target's class is
         // CategoryTreeNodeDefinitionVersion itself or one of its supertypes, so a subclass of
         // that type gets the plain update wrapper.
         if(sourceToDefinitionRelation.getToDefinitionVersion().getClass().isAssignableFrom(CategoryTreeNodeDefinitionVersion.class))
         {
            definitionRelations.add(new DefinitionRelationCategoryTreeWrapper(sourceToDefinitionRelation));
         }
         else
         {
            definitionRelations.add(new UpdateDefinitionRelationWrapper(sourceToDefinitionRelation));
         }
      }
      return definitionRelations;
   }

   /**
    * Builds a fresh instance of the same definition type and sets only the id, GUID, version name,
    * status, definition and configuration setting values of the given version.
    */
   @Override
   protected DefinitionVersion createDefinitionVersionFromExisting(DefinitionVersion toDefinitionVersion)
   {
      DefinitionVersion newToDefinitionVersion = toDefinitionVersion.getDefinition().getDefinitionType().instantiate();
      newToDefinitionVersion.setId(toDefinitionVersion.getId());
      newToDefinitionVersion.setGuid(toDefinitionVersion.getGuid());
      newToDefinitionVersion.setVersionName(toDefinitionVersion.getVersionName());
      DefinitionVersionStatus status = toDefinitionVersion.getDefinitionVersionStatus();
      // A version without a status is copied as a draft, so the copy always carries a non-null
      // status.
      if(status == null)
      {
         status = DefinitionVersionStatus.DRAFT;
      }
      newToDefinitionVersion.setDefinitionVersionStatus(status);
      newToDefinitionVersion.setDefinition(toDefinitionVersion.getDefinition());
      newToDefinitionVersion.updateValues(toDefinitionVersion.getConfigurationSettingValues());
      return newToDefinitionVersion;
   }

   @Override
   protected void addRelation(DefinitionVersion target, Map<String, DefinitionVersion> flatGraphTarget, DefinitionVersion toDefinitionVersion)
   {
      // Reuses the node already in the flattened target graph when its GUID is present, so a node
      // shared by several parents stays a single instance.
      DefinitionVersion newToDefinitionVersion = flatGraphTarget.get(getGuidExtractionFunction().apply(toDefinitionVersion));
      boolean supersededCategoryTreeNode =
         (toDefinitionVersion != null) && toDefinitionVersion.getClass().isAssignableFrom(CategoryTreeNodeDefinitionVersion.class)
            && (toDefinitionVersion.getDefinitionVersionStatus().equals(DefinitionVersionStatus.SUPERSEDED));
      // A superseded category tree node is never rebuilt: if the target graph lacks it, nothing is
      // added. Example: a superseded category tree node whose GUID exists in the target gets that
      // target node, which is marked SUPERSEDED and attached; an item node with an unknown GUID
      // gets a new copy.
      if((newToDefinitionVersion == null) && (!supersededCategoryTreeNode))
      {
         newToDefinitionVersion = createDefinitionVersionFromExisting(toDefinitionVersion);
      }
      if((newToDefinitionVersion != null))
      {
         if(supersededCategoryTreeNode)
         {
            newToDefinitionVersion.setDefinitionVersionStatus(DefinitionVersionStatus.SUPERSEDED);
         }
         target.addChildDefinitionVersion(newToDefinitionVersion);
      }
   }

   @Override
   protected Function<DefinitionVersion, String> getGuidExtractionFunction()
   {
      return new Function<DefinitionVersion, String>()
      {
         @Override
         public String apply(DefinitionVersion from)
         {
            // A null version maps to the empty string, so a GUID lookup with it does not throw.
            if (from != null)
            {
               return from.getGuid();
            }
            return "";
         }
           
      };
   }

   /** 
    * Merge associations created for draft and current active version ( @see {@link DefinitionVersion#getAssociations()} ).
    */
   @Override
   public void mergeAssociations(DefinitionVersion target, DefinitionVersion source)
   {
      // For each source node, makes the target node with the same GUID hold exactly the source's
      // associations; the target graph is expected to contain every source GUID. Example: source
      // {A, B} and target {B, C} add A and remove C, leaving {A, B}.
      Map<String, DefinitionVersion> flatGraphTarget = transformGraphToFlatStructure(target, getGuidExtractionFunction());
      Map<String, DefinitionVersion> flatGraphSource = transformGraphToFlatStructure(source, getGuidExtractionFunction());
      for (Map.Entry<String, DefinitionVersion> entry : flatGraphSource.entrySet())
      {
         String guid = entry.getKey();
         DefinitionVersion sourceVersion = entry.getValue();
         DefinitionVersion targetVersion = flatGraphTarget.get(guid);
         Set<Association> sourceAssociations = sourceVersion.getAssociations();
         Set<Association> targetAssociations = targetVersion.getAssociations();
         // Sets.difference returns live views over the two sets; copying them first keeps the add
         // and remove loops below from changing the views they iterate.
         Set<Association> addedAssociations = Sets.newHashSet(Sets.difference(sourceAssociations, targetAssociations));
         Set<Association> removedAssociations = Sets.newHashSet(Sets.difference(targetAssociations, sourceAssociations)); 
         for(Association association : addedAssociations)
         {
            targetVersion.addAssociation(association);
         }
         for(Association association : removedAssociations)
         {
            targetVersion.removeAssociation(association);
         }
      }
   }

   /**
    * Identifies a relation by its exact to-version, from-version and relation type, so relations
    * to different versions of the same definition stay distinct.
    */
   class UpdateDefinitionRelationWrapper extends DefinitionRelationWrapper
   {
      UpdateDefinitionRelationWrapper(DefinitionRelation definitionRelation)
      {
         super(definitionRelation);
      }

      @Override
      public final int hashCode()
      {
         HashCodeBuilder builder = new HashCodeBuilder();
         builder
            .append(getDefinitionRelation().getToDefinitionVersion())
            .append(getDefinitionRelation().getFromDefinitionVersion())
            .append(getDefinitionRelation().getRelationType());
         return builder.toHashCode();
      }

      @Override
      public final boolean equals(Object other)
      {
         // Requires the exact same wrapper class, so an update wrapper never equals a category
         // tree wrapper, even for the same relation.
         return ((other != null) && ((this == other) || (other.getClass().equals(getClass()) && isEquals((UpdateDefinitionRelationWrapper) other))));
      }

      private boolean isEquals(UpdateDefinitionRelationWrapper other)
      {
         EqualsBuilder builder = new EqualsBuilder();
         builder.append(getDefinitionRelation().getToDefinitionVersion(), other.getToDefinitionVersion())
            .append(getDefinitionRelation().getFromDefinitionVersion(), other.getFromDefinitionVersion())
            .append(getDefinitionRelation().getRelationType(), other.getRelationType());
         return builder.isEquals();
      }
   }

   /**
    * Identifies a category tree relation by the definitions at both ends instead of the versions,
    * plus the relation type, and also requires equal statuses at both ends.
    */
   class DefinitionRelationCategoryTreeWrapper extends DefinitionRelationWrapper
   {
      DefinitionRelationCategoryTreeWrapper(DefinitionRelation definitionRelation)
      {
         super(definitionRelation);
      }

      @Override
      public final int hashCode()
      {
         // Statuses are left out of the hash; this stays consistent with equals, because equal
         // wrappers always share definitions and type.
         HashCodeBuilder builder = new HashCodeBuilder();
         builder.append(getDefinitionRelation().getToDefinitionVersion().getDefinition())
         .append(getDefinitionRelation().getFromDefinitionVersion().getDefinition())
         .append(getDefinitionRelation().getRelationType());
         return builder.toHashCode();
      }

      @Override
      public final boolean equals(Object other)
      {
         return ((other != null) && ((this == other) || (other.getClass().equals(getClass()) && isEquals((DefinitionRelationCategoryTreeWrapper) other))));
      }

      private boolean isEquals(DefinitionRelationCategoryTreeWrapper other)
      {
         EqualsBuilder builder = new EqualsBuilder();
         // Example: relations to two versions of the same category tree definition, with equal
         // statuses, from side and type, are equal; if their statuses differ, they are not. Each
         // checkStatuses result is compared with true.
         builder.append(getDefinitionRelation().getToDefinitionVersion().getDefinition(), other.getToDefinitionVersion().getDefinition())
            .append(getDefinitionRelation().getFromDefinitionVersion().getDefinition(), other.getFromDefinitionVersion().getDefinition())
            .append(getDefinitionRelation().getRelationType(), other.getRelationType())
            .append(checkStatuses(getDefinitionRelation().getToDefinitionVersion(), other.getToDefinitionVersion()), true)
            .append(checkStatuses(getDefinitionRelation().getFromDefinitionVersion(), other.getFromDefinitionVersion()), true);
         return builder.isEquals();
      }

      private boolean checkStatuses(DefinitionVersion version1, DefinitionVersion version2)
      {
         return (version1.getDefinitionVersionStatus().equals(version2.getDefinitionVersionStatus()));
      }
   }
}
