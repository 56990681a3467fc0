/*
 * Turns one import data record into a new ticket that is wrapped for the write step. It builds the
 * item against the active definition version of the operation's item definition and evaluates
 * ON_CREATE rules inside a cache-access bracket. It then sets contact links, journal notes and
 * assignments on the ticket, in that order. Contact linking runs only when the operation names an
 * address-book field GUID and the record carries a nonblank LINK value. A field version resolved
 * during linking is stored back on the operation, so later records reuse it.
 */
package com.lorlarix.footprints.business.importing.ticket;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.business.importing.AbstractImportAssignmentHelper;
import com.lorlarix.footprints.business.importing.AbstractImportItemProcessor;
import com.lorlarix.footprints.business.importing.ImportDefinitionHelper;
import com.lorlarix.footprints.business.importing.ImportDynamicItemHelper;
import com.lorlarix.footprints.business.importing.ImportDynamicItemWrapper;
import com.lorlarix.footprints.business.importing.ImportLinkingHelper;
import com.lorlarix.footprints.business.importing.ImportLoggingHelper;
import com.lorlarix.footprints.business.importing.ImportResultOperationType;
import com.lorlarix.footprints.business.importing.ImportSearchHelper;
import com.lorlarix.footprints.business.importing.ImportingServiceErrorCode;
import com.lorlarix.footprints.business.importing.ImportingServiceException;
import com.lorlarix.footprints.core.dataaccess.dao.ActiveDefinitionVersionCacheAccessManager;
import com.lorlarix.footprints.core.definition.LinkTypeNameEnum;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DynamicItemDependencies;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.JournalNote;
import com.lorlarix.footprints.core.domain.business.LinksInfo;
import com.lorlarix.footprints.core.domain.business.rule.RuleTrigger;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;
import com.lorlarix.footprints.core.domain.core.ImportDataRecord;
import com.lorlarix.footprints.core.domain.core.ImportRecordOperation;
import com.lorlarix.footprints.core.domain.core.ImportValueHolder;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * {@link ImportTicketProcessor} is responsible for building the tickets from input line .
 *
 */
@Component("importTicketProcessor")
@Scope("step")
public class ImportTicketProcessor extends AbstractImportItemProcessor<ImportRecordOperation>
{
    @Autowired
    private ImportSearchHelper _searchHelper;

    @Autowired
    private ImportDefinitionHelper _definitionHelper;

    @Autowired
    private ImportDynamicItemHelper _dynamicItemHelper;

    @Autowired
    private ImportLinkingHelper _linkingHelper;

    @Autowired
    private ImportLoggingHelper _importLoggingHelper;


    /**
     * The qualifier selects ImportTicketAssignmentHelper, so source assignments take precedence
     * over configured ones for tickets.
     */
    @Qualifier("importTicketAssignmentHelper")
    @Autowired
    private AbstractImportAssignmentHelper _importAssignmentHelper;

    /**
     * {@inheritDoc}
     */
    @Override
    protected ImportDynamicItemWrapper doProcess(ImportDataRecord dataRecord) throws Exception
    {
        ImportRecordOperation importRecordOperation = getImportOperation();
        _importLoggingHelper.debug(importRecordOperation, dataRecord, "Started processing Ticket");
        ItemDefinitionVersion ticketVersion = _definitionHelper.getActiveItemDefinitionVersion(
                importRecordOperation.getItemDefinition().getId());

        // Only the CREATE path exists here; the same operation type is used again when the wrapper
        // is built below.
        AggregateDynamicItem ticket = buildDynamicItem(dataRecord, ticketVersion, ImportResultOperationType.CREATE);

        _importLoggingHelper.debug(importRecordOperation, dataRecord, "Evaluating rules for the ticket");
        // Begin and end are paired through finally, so the cache bracket is closed even when rule
        // evaluation throws. Rules run before this class sets links, journals or assignments.
        ActiveDefinitionVersionCacheAccessManager.beginCacheAccess();
        try {
            _dynamicItemHelper.evaluateRules(ticket
                    , RuleTrigger.ON_CREATE
                    , ticketVersion
                    , importRecordOperation
                    , dataRecord);
        } finally {
            ActiveDefinitionVersionCacheAccessManager.endCacheAccess();
        }

        // Runs after the rules, so journal building and assignment extraction see any field values
        // the rules changed.
        updateDependencies(dataRecord, ticketVersion, ticket);

        ImportDynamicItemWrapper wrapper = new ImportDynamicItemWrapper(ImportResultOperationType.CREATE, ticket);
        wrapper.setDefinitionVersion(ticketVersion);
        wrapper.setOriginalImportDataRecord(dataRecord);
        _importLoggingHelper.debug(importRecordOperation, dataRecord, "Finished processing Ticket");
        return wrapper;
    }

    /**
     * Links are set even when they are null, which happens when linking is disabled, no LINK value
     * exists or the address-book field cannot be resolved.
     */
    private void updateDependencies(ImportDataRecord dataRecord, ItemDefinitionVersion ticketVersion,
                                    AggregateDynamicItem ticket) {
        ImportRecordOperation importRecordOperation = getImportOperation();
        _importLoggingHelper.debug(importRecordOperation, dataRecord, "Updating the ticket's dependencies");

        // Fill linkInfo
        LinksInfo links = getContactLinkMap(ticket, ticketVersion.getItemDefinitionId(), dataRecord);
        ticket.setLinks(links);

        // Add journals
        _importLoggingHelper.debug(importRecordOperation, dataRecord, "Adding journal notes, if any");
        Collection<JournalNote> journalNotes = _dynamicItemHelper.buildJournalDependency(ticket);
        // Journals are added only when the helper returns at least one note, and they are copied
        // into a new list first.
        if (CollectionUtils.isNotEmpty(journalNotes)) {
            ticket.addJournals(Lists.newArrayList(journalNotes));
        }
        // Add assignments
        Map<Long, List<Assignment>> assignees = _importAssignmentHelper.getAssignments(ticket, getImportOperation(),
                dataRecord);
        // Replaces the whole assignments map with the helper's choice of source or configured
        // assignees.
        ticket.setAssignmentsMap(assignees);
    }

    /**
     * Returns null, without linking, in three cases: linking is disabled, the record has no usable
     * LINK value, or the field cannot be resolved (a warning is logged). It throws when the column
     * key is missing or no contact matches.
     */
    private LinksInfo getContactLinkMap(AggregateDynamicItem ticket, Long ticketDefinitionId,
                                        ImportDataRecord dataRecord) {
        if (!isAddressBookLinkingEnabled()) {
            return null;
        }
        ImportRecordOperation importRecordOperation = getImportOperation();
        // Linking is enabled but no column key is set, so the record fails with a configuration
        // error instead of being silently left unlinked.
        if (importRecordOperation.getAddressBookMappingColumnKey() == null) {
            throw new ImportingServiceException(ImportingServiceErrorCode.ADDRESS_BOOK_COLUMN_INDEX_NOT_SET);
        }

        ImportValueHolder valueHolder = dataRecord.getValueHolder("LINK");
        if (valueHolder != null && !StringUtils.isBlank(valueHolder.getValue())) {
            String addressBookFieldUuid = importRecordOperation.getAddressBookMappingFieldGuid();
            FieldDefinitionVersion contactFieldDefinitionVersion =
                    importRecordOperation.getAddressBookMappingFieldVersion();
            // The field version is looked up by GUID only once and cached on the operation by the
            // setter below; later records skip the lookup.
            if (contactFieldDefinitionVersion == null) {
                contactFieldDefinitionVersion = _definitionHelper
                        .findActiveFieldDefinitionVersionByFieldDefinitionGuid(addressBookFieldUuid);
                if (contactFieldDefinitionVersion == null) {
                    _importLoggingHelper
                            .warn(
                                    importRecordOperation,
                                    dataRecord,
                                    "Could not load \"To this Address Book Field:\" {0} of Import configuration. Please check if the correct Address Book Field is mapped and update configuration.",
                                    addressBookFieldUuid);
                    return null;
                }
                importRecordOperation.setAddressBookMappingFieldVersion(contactFieldDefinitionVersion);
            }
            // The search receives this holder with the contact field's name as its column, using
            // the LINK value as the search value.
            valueHolder.setColumnName(contactFieldDefinitionVersion.getName());
            ItemDefinitionVersion contactVersion =
                    _definitionHelper.getActiveItemDefinitionVersion(contactFieldDefinitionVersion.getItemDefinitionId());
            // Only the first match is used, and the contact is loaded without dependencies;
            // duplicates beyond the first are ignored.
            AggregateDynamicItem contact =
                    _searchHelper.searchAndGetTheFirstDynamicItem(contactVersion,
                            Arrays.asList(valueHolder), DynamicItemDependencies.NO.getFilter(), importRecordOperation,
                            dataRecord);
            if (contact == null) {
                // A missing contact fails the record and reports the column index of the LINK
                // value.
                throw new ImportingServiceException(ImportingServiceErrorCode.CONTACT_SEARCH_VALUE_DOESNT_EXIST,
                        valueHolder.getColumnIndex());
            }
            // Builds a TICKET_TO_CONTACT link between the ticket's definition and id and the
            // contact's definition and id.
            return _linkingHelper.buildLinkMap(ticketDefinitionId, contactVersion.getItemDefinitionId(),
                    contact.getId(), ticket.getId(), LinkTypeNameEnum.TICKET_TO_CONTACT);
        } else { return null; }
    }

    private boolean isAddressBookLinkingEnabled() {
        String addressBookFieldUuid = getImportOperation().getAddressBookMappingFieldGuid();
        // A null, empty or whitespace-only GUID disables linking; any other value enables it.
        if (StringUtils.isBlank(addressBookFieldUuid)) { return false; }
        return true;
    }
}
