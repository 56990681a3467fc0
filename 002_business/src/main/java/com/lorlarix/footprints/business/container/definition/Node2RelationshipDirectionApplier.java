/*
 * Decides from a link type's two node item types which items may take part in a relationship.
 * computeDirection derives the allowed directions from the item subtypes in a container, and
 * isItemPermittedForRelationship then admits items of the opposite node type.
 */
package com.lorlarix.footprints.business.container.definition;

import com.google.common.collect.Sets;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.Directionality;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinkTypeDefinitionVersion;

import java.util.Set;

import org.springframework.stereotype.Component;

/**
 * {@inheritDoc}. The Directionality NODE1_TO_NODE2 means the Item Type Node 2 value is permitted.
 */
@Component
public class Node2RelationshipDirectionApplier implements RelationshipDirectionApplier
{
   @Override
   public boolean isItemPermittedForRelationship(ItemDefinitionVersion itemVersion, Set<Directionality> directions,
         LinkTypeDefinitionVersion linkTypeVersion)
   {

      // Example: with directions {NODE1_TO_NODE2}, only items whose subtype name equals the node 2
      // type pass.
      return 
         (directions.contains(Directionality.NODE1_TO_NODE2) 
            && itemVersion.getDefinition().getDefinitionSubtype().getName().equals(linkTypeVersion.getItemTypeNode2()))
         || (directions.contains(Directionality.NODE2_TO_NODE1) 
            && itemVersion.getDefinition().getDefinitionSubtype().getName().equals(linkTypeVersion.getItemTypeNode1()));
   }

   public Set<Directionality> computeDirection(final ContainerDefinitionVersion containerVersion,
         final LinkTypeDefinitionVersion linkTypeVersion)
   {
      Set<Directionality> result = Sets.newHashSet();
      for(ItemDefinitionVersion idv : containerVersion.findItemDefinitionVersions())
      {
         // When both node types have the same name, the else branch is never reached, so only
         // NODE2_TO_NODE1 is added.
         if(idv.getDefinition().getDefinitionSubtype().getName().equals(linkTypeVersion.getItemTypeNode2()))
         {
            result.add(Directionality.NODE2_TO_NODE1);
         }
         else if(idv.getDefinition().getDefinitionSubtype().getName().equals(linkTypeVersion.getItemTypeNode1()))
         {
            result.add(Directionality.NODE1_TO_NODE2);
         }
      }
      return result;
   }

}
