package com.lorlarix.footprints.business.container.definition;

import com.lorlarix.footprints.core.domain.business.Directionality;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinkTypeDefinitionVersion;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.Set;

import org.springframework.stereotype.Component;

/** 
 * Permit a {@link ItemDefinitionVersion} either the Item Type Node 1 or the Item Type Node 2 is {@link ItemDefinitionTypeDomain#getName()}
 * ignore the Directionality value received.
 */
@Component
public class Node1RelationshipDirectionApplier implements RelationshipDirectionApplier
{

   @Override
   public boolean isItemPermittedForRelationship(ItemDefinitionVersion itemVersion, Set<Directionality> directions,
      LinkTypeDefinitionVersion linkTypeVersion)
   {
      // The direction set is ignored.
      NopUtils.unused(directions);
      // Permitted when the item's subtype name equals either node type of the link. Node 2 is
      // checked first, but the order does not affect the result.
      return itemVersion.getDefinition().getDefinitionSubtype().getName().equals(linkTypeVersion.getItemTypeNode2()) 
         || itemVersion.getDefinition().getDefinitionSubtype().getName().equals(linkTypeVersion.getItemTypeNode1());  
   }

}
