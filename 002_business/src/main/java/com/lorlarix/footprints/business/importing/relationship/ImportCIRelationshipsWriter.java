/*
 * Attaches imported CI relationships to their 'from' items. For each link in a wrapper, it first
 * waits for publishing to finish. It then skips links that already exist and loads the 'from' item
 * under its definition's ACTIVE version. It stamps that item with updated-by and updated-on
 * values, sets the link as its created link and, unless the step is only validating, saves it
 * through updateFromImports. Every definition lookup and item read or write runs between
 * beginCacheAccess and endCacheAccess, with the end call in a finally block so the access is
 * closed even when a call throws.
 */
package com.lorlarix.footprints.business.importing.relationship;

import com.google.common.collect.Sets;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.business.importing.AbstractImportWriter;
import com.lorlarix.footprints.business.importing.ImportDefinitionHelper;
import com.lorlarix.footprints.business.importing.ImportDynamicItemHelper;
import com.lorlarix.footprints.business.importing.ImportLoggingHelper;
import com.lorlarix.footprints.business.importing.ImportPublishingHelper;
import com.lorlarix.footprints.core.dataaccess.dao.ActiveDefinitionVersionCacheAccessManager;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DynamicItemDependencies;
import com.lorlarix.footprints.core.domain.DynamicItemLink;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.importing.ImportCIRelationshipsOperation;
import com.lorlarix.footprints.core.domain.business.rule.RuleExecutionScope;
import com.lorlarix.footprints.core.domain.business.rule.RuleTrigger;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.ImportDataRecord;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * <p>
 * Writer of import CI relationships operation.
 * </p>
 *
 */
@Component ("importCIRelationshipsWriter")
@Scope ("step")
public class ImportCIRelationshipsWriter
    extends AbstractImportWriter<ImportCIRelationshipsOperation, ImportCILinksWrapper>
{
	@Autowired
	private ContainerDynamicItemService _dynamicItemService;

	@Autowired
	private ContainerDefinitionService _containerDefinitionService;

	@Autowired
	private UserManagementService _userManagementService;

	@Autowired
	private ImportDefinitionHelper _definitionHelper;

	@Autowired
	private ImportDynamicItemHelper _itemHelper;

	@Autowired
	private ImportPublishingHelper _importPublishingHelper;

	@Autowired
	private ImportLoggingHelper _importLoggingHelper;

    // Returns CREATED when at least one link was attached to a loaded 'from' item, otherwise
    // UNCHANGED. For example, three links where two already exist and one 'from' item is found
    // gives CREATED.
    @Override
    public WriteResultType doWrite(ImportCILinksWrapper linksWrapper) throws Exception 
    {
		// A null wrapper ends the step early without waiting for publishing or touching any item.
		if(linksWrapper == null)
		{
			_importLoggingHelper.debug("Write step is being executed with a null ImportDynamicItemWrapper, results remain unchanged.");
			return WriteResultType.UNCHANGED;
		}
		
        ImportCIRelationshipsOperation importCIRelationshipOperation = getImportOperation();
        // Runs before any link is checked, so the duplicate checks and item reads see the state
        // after publishing has completed.
        _importPublishingHelper.waitForPublishingToComplete(importCIRelationshipOperation, getImportDataRecord(linksWrapper));
		
        boolean createdAtLeastOne = false;
        ImportDataRecord dataRecord = linksWrapper.getOriginalImportDataRecord();
        for(DynamicItemLink link: linksWrapper.getLinks()) 
        {
            // Runs before the 'from' item is loaded, so duplicates cost no item read or update,
            // and they never set createdAtLeastOne.
            if(linkAlreadyExist(link)) 
            {
                _importLoggingHelper.debug(importCIRelationshipOperation, dataRecord, 
                                           "Link already exists");
                continue;
            }
            
            //create link content for 'from' CI
            ItemDefinitionVersion fromItem = null;            
            AggregateDynamicItem fromCI = null;
            // The definition lookup and item read share one cache-access window; linkAlreadyExist
            // has already opened and closed its own.
            ActiveDefinitionVersionCacheAccessManager.beginCacheAccess();
            try
            {
	            fromItem = 
	                _containerDefinitionService.
	                                             getDefinitionVersionByDefinitionIdAndStatus(link.getFromItemDefinitionId(),
	                                                                                         ItemDefinitionVersion.class, 
	                                                                                         DefinitionVersionStatus.ACTIVE);
	            
	            // The item is loaded with its rule dependencies because the update below fires
	            // ON_UPDATE rules against it.
	            fromCI = _dynamicItemService.getById(fromItem.getId(), link.getFromDynamicItemId(), 
	                                                 DynamicItemDependencies.RULES.getFilter());
            }
            finally
            {
                ActiveDefinitionVersionCacheAccessManager.endCacheAccess();
            }

            // When no item matches the 'from' id, the link is dropped without a log line and does
            // not count toward CREATED.
            if(fromCI != null) 
            {
                // Must run before the update so that the updated-by and updated-on values are
                // saved together with the link.
                addUserAndTimeInfoToItem(fromCI);
                
                _importLoggingHelper.debug(importCIRelationshipOperation, dataRecord, 
                                           "Adding link on the 'from' CI");
                
                // Replaces the created-links set with this single link. Each link is therefore
                // saved on its own freshly loaded copy of the 'from' item, even when several links
                // share one 'from' CI.
                fromCI.getLinks().setCreatedLinks(Sets.newHashSet(link));
                
                // In validation mode nothing is written, yet createdAtLeastOne is still set below.
                // A validation run can therefore report CREATED.
                if(! isValidation()) 
                {
                	_importLoggingHelper.debug(importCIRelationshipOperation, dataRecord, 
            						           "Writing relationship to the DB");

                    ActiveDefinitionVersionCacheAccessManager.beginCacheAccess();
                    try
                    {
    	    	        // Fires only ON_UPDATE rules in the IMPORTS scope and loads no extra
    	    	        // dependencies for the saved item.
    	    	        _dynamicItemService.updateFromImports(fromItem.getId(), fromCI, 
    	    	        		                              RuleExecutionScope.IMPORTS, 
    								                          Sets.newHashSet(RuleTrigger.ON_UPDATE), 
    								                          false, 
    								                          DynamicItemDependencies.NO.getFilter());
                    }
                    finally
                    {
                        ActiveDefinitionVersionCacheAccessManager.endCacheAccess();
                    }
                }

                //relation was added to the 'from' item
                createdAtLeastOne = true;
            }
        }

        // One attached link is enough to report CREATED for the whole wrapper.
        if (createdAtLeastOne)
            return WriteResultType.CREATED;

        return WriteResultType.UNCHANGED;
    }

    // True only when an item linked through this link type has the link's 'to' item id and its
    // definition id equals the link's 'to' definition id. The same item id under another
    // definition is not a duplicate.
    private boolean linkAlreadyExist(DynamicItemLink link) 
    {
        ActiveDefinitionVersionCacheAccessManager.beginCacheAccess();
        try
        {
	        // Resolves the ACTIVE version again, because the linked-item search is keyed by the
	        // version id, not the definition id.
	        ItemDefinitionVersion fromItem = 
	            _containerDefinitionService.
	                                          getDefinitionVersionByDefinitionIdAndStatus(link.getFromItemDefinitionId(),
	                                                                                      ItemDefinitionVersion.class,
	                                                                                      DefinitionVersionStatus.ACTIVE);
	        //get all linked items based on the 'link definition' and 'item definition version'
	        List<AggregateDynamicItem> linkedItems = 
	            _dynamicItemService.findLinkedDynamicItemsByLinkTypeDefinitionId(link.getLinkTypeId(),
	                                                                             fromItem.getId(), 
	                                                                             link.getFromDynamicItemId(), 
	                                                                             DynamicItemDependencies.NO.getFilter());
	
	        for(AggregateDynamicItem item: linkedItems) 
	        {
	            // Ids are compared by longValue because the == operator on two Long objects
	            // compares references, not values.
	            if (item.getId().longValue() == link.getToDynamicItemId().longValue()) 
	            {
	                if (item.getDefinitionId().longValue() == link.getToItemDefinitionId())
	                    return true;
	            }
	        }
	
	        return false;
        }
        finally
        {
            ActiveDefinitionVersionCacheAccessManager.endCacheAccess();
        }
    }
    
    // The editor is the user who created the import operation, not the user running the step. The
    // updated-on value is loaded in that user's local time zone, taken from their system profile.
    private void addUserAndTimeInfoToItem(AggregateDynamicItem fromCI)
    {
		//set updated by
		String updatedByFieldName =
			_definitionHelper.findFieldNameByFieldRole(fromCI, FieldRole.ATTRIBUTE_UPDATED_BY);
		ApplicationUser user = _userManagementService.getUserById(getImportOperation().getCreatedBy());
		// Stores the user's id under whichever field carries the ATTRIBUTE_UPDATED_BY role in this
		// item's definition.
		fromCI.setDynamicFieldValue(updatedByFieldName, user.getId());
		String localTimeZone = _userManagementService.findUserSystemProfile(user).getLocalTimeZone();
		_itemHelper.loadDateField(fromCI, localTimeZone, FieldRole.ATTRIBUTE_UPDATED_ON, true);
    }
}
