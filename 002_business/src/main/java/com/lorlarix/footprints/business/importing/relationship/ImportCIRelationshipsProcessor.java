/*
 * Turns each relationship record into a wrapper listing the link to create between its matched
 * 'from' and 'to' CIs, or no link when an equal link is already stored. For each item, doProcess
 * first resolves the single matched CI on each side. The dynamic item id and match count come from
 * values in the record, and the item definition comes from the operation's mapping definition for
 * that side. It then chooses the link type from a configured source column or from the operation
 * default. Finally it looks up an existing link with the same ends and type. Failures surface as
 * ImportingServiceException with an error code and the column indexes involved.
 */
package com.lorlarix.footprints.business.importing.relationship;

import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.definition.ItemDefinitionVersionHelper;
import com.lorlarix.footprints.business.importing.AbstractImportProcessor;
import com.lorlarix.footprints.business.importing.ImportDefinitionHelper;
import com.lorlarix.footprints.business.importing.ImportLoggingHelper;
import com.lorlarix.footprints.business.importing.ImportingServiceErrorCode;
import com.lorlarix.footprints.business.importing.ImportingServiceException;
import com.lorlarix.footprints.business.importing.RelationshipExternalObject;
import com.lorlarix.footprints.core.dataaccess.NonUniqueItemLinkException;
import com.lorlarix.footprints.core.dataaccess.dao.ActiveDefinitionVersionCacheAccessManager;
import com.lorlarix.footprints.core.dataaccess.dao.DynamicItemLinkDao;
import com.lorlarix.footprints.core.definition.LinkTypeHelper;
import com.lorlarix.footprints.core.domain.DynamicItemLink;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinkTypeDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.importing.ImportCIRelationshipsOperation;
import com.lorlarix.footprints.core.domain.core.ImportDataRecord;
import com.lorlarix.footprints.core.domain.core.ImportValueHolder;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * ImportCIRelationships processor.
 * <p>
 * Creates CI links objects to import.
 */
@Component("importCIRelationshipsProcessor")
@Scope("step")
public class ImportCIRelationshipsProcessor
    extends
    AbstractImportProcessor<RelationshipExternalObject, ImportCIRelationshipsOperation, ImportCILinksWrapper> {

    @Autowired
    private LinkTypeHelper _linkTypeHelper;
    @Autowired
    private DynamicItemLinkDao _dynamicItemLinkDao;
    @Autowired
    private ImportDefinitionHelper _definitionHelper;
    @Autowired
    private ImportLoggingHelper _importLoggingHelper;
    @Autowired
    private ContainerDefinitionService _containerDefinitionService;
    @Autowired
    private ItemDefinitionVersionHelper _itemDefinitionVersionHelper;

    /**
     * Both side lookups and link type resolution run before the link query, so any of them
     * throwing stops the record before the DAO is touched. On success the wrapper always carries
     * the original record. Its list holds one new link, or is empty when the link already exists.
     */
    @Override
    public ImportCILinksWrapper doProcess(RelationshipExternalObject item)
        throws Exception {
        ImportCIRelationshipsOperation importCIRelationshipOperation = getImportOperation();
        ImportDataRecord dataRecord = item.getImportDataRecord();

        _importLoggingHelper.debug(importCIRelationshipOperation, dataRecord,
                                   "Started processing CI relationships...");

        // Create link
        List<DynamicItemLink> linksToCreate = new ArrayList<DynamicItemLink>();

        // Start trying to find the CI In the from list
        _importLoggingHelper.debug(importCIRelationshipOperation, dataRecord,
                                   "Searching CI in the 'from' side of the relationship");
        // Each side throws unless its match count is exactly one, so past these two calls both
        // identifiers have their item and definition ids set.
        DynamicItemIdentifier fromItem = getFoundItemsFromRelationship(item);
        DynamicItemIdentifier toItem = getFoundItemsToRelationship(item);

        _importLoggingHelper.debug(importCIRelationshipOperation, dataRecord,
                                   "Target (To) CI was found");

        _importLoggingHelper.debug(importCIRelationshipOperation, dataRecord,
                                   "Comparing CI from source with persisted CI");

        // Resolved per record, because the link type may come from a column of this particular
        // record.
        Long linkTypeId = getLinkTypeId(item.getImportDataRecord());

        try {
            // Try and find the from-to relationship
            // If it exists, then do not add relationship... Otherwise, create it
            DynamicItemLink existingLinkRelation = _dynamicItemLinkDao.findByDefinitionsAndItemAndLinkType(
                fromItem._itemDefinitionId, fromItem._dynamicItemId,
                toItem._itemDefinitionId, toItem._dynamicItemId, linkTypeId);

            // A stored link means nothing is added. Importing the same record again yields an
            // empty list rather than a duplicate link.
            if (existingLinkRelation == null) {
                DynamicItemLink link = new DynamicItemLink();
                link.setFromDynamicItemId(fromItem._dynamicItemId);
                link.setFromItemDefinitionId(fromItem._itemDefinitionId);
                link.setToDynamicItemId(toItem._dynamicItemId);
                link.setToItemDefinitionId(toItem._itemDefinitionId);
                link.setLinkTypeId(linkTypeId);

                // Link does not exist, so let's add it!
                linksToCreate.add(link);
            }
        }
        catch (NonUniqueItemLinkException nuilex) {
            // More than one stored link with the same ends and type is reported as
            // DUPLICATE_LINK_ITEM_RELATIONSHIPS, keeping the original exception as the cause.
            throw new ImportingServiceException(
                ImportingServiceErrorCode.DUPLICATE_LINK_ITEM_RELATIONSHIPS,
                nuilex);
        }

        ImportCILinksWrapper wrapper = new ImportCILinksWrapper();
        wrapper.setLinks(linksToCreate);
        wrapper.setOriginalImportDataRecord(item.getImportDataRecord());

        _importLoggingHelper.debug(importCIRelationshipOperation, dataRecord,
                                   "Finished processing CI relationships");

        return wrapper;
    }

    /*
     * Get the single CI found on the 'from' side; throws if none or more than one was found
     */
    private DynamicItemIdentifier getFoundItemsFromRelationship(
        RelationshipExternalObject relationshipExternalObject) {
        // The match count arrives as text in the 'from' record. A non-numeric value makes parseInt
        // throw NumberFormatException instead of an importing error.
        int numberOfFoundItems = Integer.parseInt(relationshipExternalObject.getFromRelationship().getValue("number_of_matches_from"));

        // A count of 2 gives SEARCH_RETURNS_MORE_THAN_ONE and 0 gives SEARCH_RETURNS_EMPTY. Both
        // carry every column index of the 'from' record so the error can point at those columns.
        if (numberOfFoundItems > 1) {
            throw new ImportingServiceException(
                ImportingServiceErrorCode.SEARCH_RETURNS_MORE_THAN_ONE,
                getValueIndexes(relationshipExternalObject.getFromRelationship()));
        }
        else if (numberOfFoundItems == 0) {
            throw new ImportingServiceException(
                ImportingServiceErrorCode.SEARCH_RETURNS_EMPTY,
                getValueIndexes(relationshipExternalObject.getFromRelationship()));
        }

        DynamicItemIdentifier identifier = new DynamicItemIdentifier();
        // The matched CI's id is read from the update_id_from value and parsed as a long.
        Long ciDynamicItemId = Long.parseLong(relationshipExternalObject.getFromRelationship().getValue("update_id_from"));

        identifier._dynamicItemId = ciDynamicItemId;

        ImportCIRelationshipsOperation importOperation = getImportOperation();
        // Begin and end bracket the definition lookup. The finally block keeps them paired even
        // when the lookup throws.
        ActiveDefinitionVersionCacheAccessManager.beginCacheAccess();
        try {
            // The definition id comes from the operation's 'from' mapping definition, not from the
            // record, so every record of the operation gets the same 'from' definition.
            ItemDefinitionVersion fromItemDefinitionVersion = _itemDefinitionVersionHelper.getItemDefinitionVersionFromMappingDefinition(importOperation,
                                                                                                                                         importOperation.getFromExternalMappingDefinition().getId());
            identifier._itemDefinitionId = fromItemDefinitionVersion.getDefinition().getId();
        }
        finally {
            ActiveDefinitionVersionCacheAccessManager.endCacheAccess();
        }

        return identifier;
    }

    /*
     * Get the single CI found on the 'to' side; throws if none or more than one was found
     */
    private DynamicItemIdentifier getFoundItemsToRelationship(
        RelationshipExternalObject relationshipExternalObject) {
        // Same rules as the 'from' side, but using the number_of_matches_to and update_id_to
        // values and the column indexes of the 'to' record.
        int numberOfFoundItems = Integer.parseInt(relationshipExternalObject.getToRelationship().getValue("number_of_matches_to"));

        if (numberOfFoundItems > 1) {
            throw new ImportingServiceException(
                ImportingServiceErrorCode.SEARCH_RETURNS_MORE_THAN_ONE,
                getValueIndexes(relationshipExternalObject.getToRelationship()));
        }
        else if (numberOfFoundItems == 0) {
            throw new ImportingServiceException(
                ImportingServiceErrorCode.SEARCH_RETURNS_EMPTY,
                getValueIndexes(relationshipExternalObject.getToRelationship()));
        }

        DynamicItemIdentifier identifier = new DynamicItemIdentifier();
        Long ciDynamicItemId = Long.parseLong(relationshipExternalObject.getToRelationship().getValue("update_id_to"));

        identifier._dynamicItemId = ciDynamicItemId;

        ImportCIRelationshipsOperation importOperation = getImportOperation();
        // Same paired cache access as the 'from' side, here around the 'to' mapping definition
        // lookup.
        ActiveDefinitionVersionCacheAccessManager.beginCacheAccess();
        try {
            // The 'to' definition id likewise comes from the operation's 'to' mapping definition
            // and is shared by all records.
            ItemDefinitionVersion toItemDefinitionVersion = _itemDefinitionVersionHelper.getItemDefinitionVersionFromMappingDefinition(importOperation,
                                                                                                                                       importOperation.getToExternalMappingDefinition().getId());
            identifier._itemDefinitionId = toItemDefinitionVersion.getDefinition().getId();
        }
        finally {
            ActiveDefinitionVersionCacheAccessManager.endCacheAccess();
        }

        return identifier;
    }

    /**
     * Get the ID of the link type for the relationship to be created. This value can come from value of
     * column in the Configured relationshipInSourceField or default in the definition
     * 
     * @param importDataRecord
     *            the items for the relationship
     * @return the ID of the link type to use to create the relationship
     */
    private Long getLinkTypeId(ImportDataRecord importDataRecord) {
        ImportCIRelationshipsOperation importCIRelationshipOperation = getImportOperation();

        _importLoggingHelper.debug(importCIRelationshipOperation,
                                   importDataRecord,
                                   "Looking for link type to use");

        // Precedence: a link type named in the source column wins. The operation's default is used
        // only when no column is configured or the record lacks that column. For example, with no
        // column configured and default 7, the result is 7.
        Long linkTypeId = getLinkTypeFromSource(importDataRecord);
        if (linkTypeId == null) {
            linkTypeId = importCIRelationshipOperation.getDefaultRelationship();
        }

        // With neither a source value nor a default, LINK_TYPE_DONT_EXIST is raised with column
        // index -1, since no column is to blame.
        if (linkTypeId == null) {
            throw new ImportingServiceException(
                ImportingServiceErrorCode.LINK_TYPE_DONT_EXIST,
                new Integer[] { Integer.valueOf(-1) });
        }

        _importLoggingHelper.debug(importCIRelationshipOperation,
                                   importDataRecord,
                                   "ID of link type to use: {0}", linkTypeId);

        return linkTypeId;
    }

    private Long getLinkTypeFromSource(ImportDataRecord importDataRecord) {
        String linkTypeColName = getImportOperation().getRelationshipInSourceField();
        // A null, empty or whitespace-only column name means link types are not read per record.
        if (linkTypeColName == null || linkTypeColName.trim().equals("")) {
            return null;
        }

        ImportValueHolder linkTypeNameValue = importDataRecord.getValueHolder(linkTypeColName);
        // A record without that column falls back to the operation default in getLinkTypeId.
        if (linkTypeNameValue == null) {
            return null;
        }

        // A name that is present but matches no link type is an error, not a fallback to the
        // default. The error carries that value's column index.
        LinkTypeDefinitionVersion linkTypeDV = _linkTypeHelper.getLinkTypeDefinitionVersionByLinkTypeName(linkTypeNameValue.getValue());
        if (linkTypeDV == null) {
            throw new ImportingServiceException(
                ImportingServiceErrorCode.LINK_TYPE_DONT_EXIST,
                new Integer[] { Integer.valueOf(linkTypeNameValue.getColumnIndex()) });
        }

        return linkTypeDV.getId();
    }

    /**
     * Collects the column index of every value holder, in iteration order, as the column list
     * attached to a match-count error.
     */
    private Integer[] getValueIndexes(ImportDataRecord dataRecord) {
        List<Integer> errors = new ArrayList<Integer>();
        for (ImportValueHolder valueHolder : dataRecord.getValueHolders()) {
            errors.add(valueHolder.getColumnIndex());
        }
        return errors.toArray(new Integer[errors.size()]);
    }

    /**
     * Pairs a dynamic item id with its item definition id, which together identify one end of a
     * link; the two side lookup methods fill both fields.
     */
    private class DynamicItemIdentifier {
        private Long _dynamicItemId;
        private Long _itemDefinitionId;
    }

}
