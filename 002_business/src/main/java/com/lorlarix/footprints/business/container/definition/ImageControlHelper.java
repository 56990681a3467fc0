/*
 * Removes stored images that a publish makes obsolete. For each desktop view present in both the
 * active and the draft container, image names are read from the view's JSON content. Any name used
 * by the active view but not by the draft view is deleted from image storage.
 * getViewDefinitionVersions collects the views across all items of a container, and getImagePath
 * parses one view's content. A parse failure aborts the whole pass with a
 * ContainerServiceException.
 */
package com.lorlarix.footprints.business.container.definition;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.business.container.ContainerServiceException;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ViewDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ViewType;
import com.lorlarix.footprints.core.imagestorage.ImageStorageService;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.utility.common.HttpUtils;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.MessageFormatUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Provides methods related to Image Control when publishing a library item.
 */
@Component
public class ImageControlHelper
{
   private static final Log LOG = LogFactory.getLog();
   @Autowired
   private ImageStorageService _imageStorageService;
   /**
    * One ObjectMapper is reused for every view; Jackson allows concurrent readTree calls on an
    * already configured mapper.
    */
   private final ObjectMapper _jacksonMapper = new ObjectMapper(); 
   
   /**
    * Delete images made obsolete in the publishing process by deleting changed image controls.
    * 
    * @param persistedActiveContainer The active container definition this one will replace.
    * @param draftContainer The new draft container which contain the new version of item.
    */
   public void deleteOldImageControlImages(ContainerDefinitionVersion persistedActiveContainer, ContainerDefinitionVersion draftContainer)
   {
      List<ViewDefinitionVersion> draftViewDefinitionVersions = getViewDefinitionVersions(draftContainer);
      List<ViewDefinitionVersion> activeViewDefinitionVersions = getViewDefinitionVersions(persistedActiveContainer);
      
      for (ViewDefinitionVersion activeViewDefinitionVersion : activeViewDefinitionVersions) 
      {
         //TODO more efficient search
         for (ViewDefinitionVersion draftViewDefinitionVersion : draftViewDefinitionVersions) 
         {
            // Views are paired by definition GUID, and both must be DESKTOP. A view dropped
            // entirely from the draft has no partner, so its images are not deleted here.
            if(draftViewDefinitionVersion.getDefinitionGuid().equals(activeViewDefinitionVersion.getDefinitionGuid()) &&
                  (draftViewDefinitionVersion.getType() == ViewType.DESKTOP) && (activeViewDefinitionVersion.getType() == ViewType.DESKTOP))
            {
               Set<String> activeImagesPath = getImagePath(activeViewDefinitionVersion);
               Set<String> draftImagesPath = getImagePath(draftViewDefinitionVersion);
               // Example: active images {a, b} and draft images {b, c} give {a}, which is passed
               // to deleteImage with "icon"; c is left alone.
               Sets.SetView<String> imagePathForRemove = Sets.difference(activeImagesPath, draftImagesPath);
               for(String imagesPath : imagePathForRemove)
               {
                  _imageStorageService.deleteImage("icon", imagesPath);
               }
            }
         }
      }
   }
   
   private List<ViewDefinitionVersion> getViewDefinitionVersions(ContainerDefinitionVersion containerDefinitionVersion)
   {
      List<ViewDefinitionVersion> viewDefinitionVersions = new ArrayList<>();
      Collection<ItemDefinitionVersion> itemDefinitionVersions = containerDefinitionVersion.findItemDefinitionVersions();
      
      for (ItemDefinitionVersion itemDefinitionVersion : itemDefinitionVersions)
      {
         viewDefinitionVersions.addAll(itemDefinitionVersion.findViewDefinitionVersions());
      }
      
      return viewDefinitionVersions;
   }
   
   private Set<String> getImagePath(ViewDefinitionVersion viewDefinitionVersion)
   {
      Set<String> imagesPath = new HashSet<>();
      try
      {
         // Expects the content to be an array of sections, each with a "fields" array. path
         // returns a missing node for absent keys, so a section or field lacking them adds nothing
         // instead of failing.
         JsonNode viewSections = _jacksonMapper.readTree(viewDefinitionVersion.getContent());
         for(JsonNode section : viewSections)
         {
            for(JsonNode field : section.path("fields"))
            {
               String fieldType = (field.path("xtype")).textValue();
               // textValue is null for a missing or non-text xtype, and equalsIgnoreCase with null
               // is false, so such fields are skipped; the match ignores case.
               if(FieldType.IMAGEFIELD.name().equalsIgnoreCase(fieldType))
               {
                  String imagePath = field.path("serviceURL").textValue();
                  Map<String, List<String>> queryParams = HttpUtils.getQueryParams(imagePath);
                  // Only the first imageName value of the service URL is recorded; a URL without
                  // that parameter adds nothing.
                  List<String> imageNames = queryParams.get("imageName");
                  if ((imageNames != null) && (!imageNames.isEmpty()))
                  {
                     imagesPath.add(imageNames.get(0));
                  }
               }
            }
         }
         return imagesPath;
         
      }
      catch(Throwable ex)
      {
         // Any Throwable raised while walking the JSON is logged with the raw content, the view
         // and its owning item, then rethrown wrapped as an unexpected container error.
         String errorMessage = "Cannot parse json view content [{0}] from view [{1}] in Item [{2} {3}]";
         // The parent is cast to an item definition version, matching how
         // getViewDefinitionVersions gathers views from items.
         ItemDefinitionVersion itemDefinitionVersion = (ItemDefinitionVersion) viewDefinitionVersion.getParentDefinitionVersion();
         LOG.error(ex,MessageFormatUtils.format(errorMessage,viewDefinitionVersion.getContent(),viewDefinitionVersion.getExternalName(),itemDefinitionVersion.getId(),itemDefinitionVersion.getExternalName()));
         throw new ContainerServiceException(ErrorCode.UNEXPECTED_ERROR, ex);
      }
   }
}
