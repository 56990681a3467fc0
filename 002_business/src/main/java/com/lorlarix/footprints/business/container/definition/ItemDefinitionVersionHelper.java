/*
 * Finds which item definition in a container an external mapping belongs to during a relationship
 * import. One public overload looks up the active mapping version by id, and the other takes the
 * mapping directly. Both then load the active container version named by the import operation.
 * They pick an item that owns a field whose definition GUID equals a mapping field's source field
 * name. If no item matches, an ImportingServiceException is thrown.
 */
package com.lorlarix.footprints.business.container.definition;

import com.lorlarix.footprints.business.importing.ImportingServiceErrorCode;
import com.lorlarix.footprints.business.importing.ImportingServiceException;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ExternalMappingDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ExternalMappingFieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.importing.ImportCIRelationshipsOperation;

import java.util.Collection;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Utilities methods for dealing with {@link ItemDefinitionVersion} instances.
 */
@Component
public final class ItemDefinitionVersionHelper
{
   @Autowired
   private ContainerDefinitionService _containerDefinitionService;

   public ItemDefinitionVersion getItemDefinitionVersionFromMappingDefinition(ImportCIRelationshipsOperation importOperation, Long externalMappingDefinitionID)
   {
      Validate.notNull(importOperation);
      Validate.notNull(externalMappingDefinitionID);

      // If no active mapping version is found, the null reaches Validate.notNull in the other
      // overload, which throws a NullPointerException.
      ExternalMappingDefinitionVersion mapping = _containerDefinitionService.findActiveVersionByDefinitionId(externalMappingDefinitionID);

      return getItemDefinitionVersionFromMappingDefinition(importOperation, mapping);
   }

   public ItemDefinitionVersion getItemDefinitionVersionFromMappingDefinition(ImportCIRelationshipsOperation importOperation, ExternalMappingDefinitionVersion mapping)
   {
      Validate.notNull(importOperation);
      Validate.notNull(mapping);

      Collection<ItemDefinitionVersion> itemDefinitionsOfContainer = getItemDefinitionVersionsFromImportCIRelationship(importOperation);
      return getItemDefinitionVersionFromMappingDefinition(mapping, itemDefinitionsOfContainer);
   }


   private ItemDefinitionVersion getItemDefinitionVersionFromMappingDefinition(ExternalMappingDefinitionVersion mapping, Collection<ItemDefinitionVersion> itemDefinitionsOfContainer)
   {
      // Mapping fields drive the outer loop, so the first mapping field that any item resolves
      // decides the result. Example: if field F1 matches no item and F2 matches items X and Y, X
      // is returned when it comes first in the container's iteration order.
      for(ExternalMappingFieldDefinitionVersion mappingField : mapping.getExternalMappingFieldDefinitionVersions())
      {
         for(ItemDefinitionVersion itemDefinitionVersion : itemDefinitionsOfContainer)
         {
            if(null != itemDefinitionVersion.findFieldByDefinitionGuid(mappingField.getSourceFieldName()))
            {
               return itemDefinitionVersion;
            }
         }
      }

      throw new ImportingServiceException(ImportingServiceErrorCode.UNEXPECTED_ERROR, "The item for relationship with id=" + mapping.getId() + " was not found");
   }

   private Collection<ItemDefinitionVersion> getItemDefinitionVersionsFromImportCIRelationship(ImportCIRelationshipsOperation importOperation)
   {
      Long containerDefinitionId = importOperation.getContainerDefinitionId();
      ContainerDefinitionVersion containerDefVersion = _containerDefinitionService.findActiveVersionByDefinitionId(containerDefinitionId);
      // A missing active container version is reported with the type name and the id as a string,
      // the two DEFINITION_VERSION_NOT_FOUND parameters.
      if(containerDefVersion == null)
      {
         Object[] params = new Object[] {"ContainerDefinitionVersion", "" + containerDefinitionId};
         throw new ImportingServiceException(ImportingServiceErrorCode.DEFINITION_VERSION_NOT_FOUND, params);
      }
      return containerDefVersion.findItemDefinitionVersions();
   }
}
