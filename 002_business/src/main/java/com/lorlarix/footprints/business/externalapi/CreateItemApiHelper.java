/*
 * Creates dynamic items from external API requests: plain items, contacts and tickets, with
 * optional asset links. Every public entry point calls validateExternalRequestApiEnabled and
 * checks its request. It then loads the ACTIVE item definition version for the requested
 * definition id. Field values come from an optional quick template and from the request, merged by
 * the external API helper. Journal notes and assignments are derived from them, and an
 * AggregateDynamicItem is assembled with the builder and saved through the dynamic item service's
 * add. createOrEditContact forwards to createItemCommon or to the edit helper, and
 * createTicketAndLinkAssets turns its request into a CreateTicketRequest plus asset links before
 * calling createTicket.
 */
package com.lorlarix.footprints.business.externalapi;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.business.assetmgmt.AutomaticAssetLinkingService;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.dynamicitem.AggregateDynamicItemBuilder;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.business.container.search.ContactSearchHelper;
import com.lorlarix.footprints.business.externalapi.entity.Asset;
import com.lorlarix.footprints.business.externalapi.entity.AssetField;
import com.lorlarix.footprints.business.externalapi.entity.CreateItemRequest;
import com.lorlarix.footprints.business.externalapi.entity.CreateOrEditContactRequest;
import com.lorlarix.footprints.business.externalapi.entity.CreateTicketAndLinkAssetsRequest;
import com.lorlarix.footprints.business.externalapi.entity.CreateTicketRequest;
import com.lorlarix.footprints.business.externalapi.entity.EditItemRequest;
import com.lorlarix.footprints.business.externalapi.entity.ItemField;
import com.lorlarix.footprints.core.definition.LinkTypeHelper;
import com.lorlarix.footprints.core.definition.LinkTypeNameEnum;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DynamicItemDependencies;
import com.lorlarix.footprints.core.domain.DynamicItemLink;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.JournalFieldValueUtils;
import com.lorlarix.footprints.core.domain.business.JournalNote;
import com.lorlarix.footprints.core.domain.business.LinksInfo;
import com.lorlarix.footprints.core.domain.business.QuickTemplateDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.SecondaryLink;
import com.lorlarix.footprints.core.domain.business.SubmissionMethod;
import com.lorlarix.footprints.core.domain.business.rule.RuleExecutionScope;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;
import com.lorlarix.footprints.infrastructure.utility.common.DateTimeZoneUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * A package-private Spring component, so only classes in this package can inject it.
 */
@Component
class CreateItemApiHelper {
    @Autowired
    private ContainerDefinitionService _containerDefinitionService;

    @Autowired
    private ContactSearchHelper _contactSearchHelper;

    @Autowired
    private ExternalApiHelper _externalApiHelper;

    @Autowired
    private ContainerDynamicItemService _dynamicItemService;

    @Autowired
    private EditItemApiHelper _editItemApiHelper;

    @Autowired
    private LinkTypeHelper _linkTypeHelper;

    @Autowired
    private AutomaticAssetLinkingService _automaticLinkingService;

    @Autowired
    private SystemTimeService _systemTimeService;

    /**
     * The format used to render the DATE_ADDED timestamp that createTicketAndLinkAssets writes on
     * each asset link.
     */
    @Autowired
    @Qualifier("defaultDateFormat")
    private String _defaultDateFormat;


    /**
     * Returns the id of the contact it created or edited. With a contactId in the request, that
     * contact is edited directly. Otherwise the request's value for a primary key field is looked
     * up. A match in the address book is edited, and anything else is created. For example, if the
     * email field is the primary key and the request sends an address that matches a stored
     * contact, that contact is edited rather than duplicated.
     */
    public Long createOrEditContact(final CreateOrEditContactRequest createOrEditContactRequest) {
        _externalApiHelper.validateExternalRequestApiEnabled();
        Validate.notNull(createOrEditContactRequest, "Parameters cannot be null");
        Validate.notNull(createOrEditContactRequest.getContactFields(), "contactFields cannot be null");
        Validate.notNull(createOrEditContactRequest.getAddressBookDefinitionId(), ExternalApiServiceErrorCode.NO_CONTACT_DEFINITION_ID_SET.getDefaultMessage());
        Long idContact = null;
        if (createOrEditContactRequest.getContactId() == null) {
            // The ACTIVE version is looked up only to check that the definition is of the CONTACT
            // subtype, and is then reloaded by id before its field definitions are read.
            ItemDefinitionVersion addresBookItemDefinitionVersion = _containerDefinitionService.getDefinitionVersionByDefinitionIdAndStatus(createOrEditContactRequest
                    .getAddressBookDefinitionId(), ItemDefinitionVersion.class, DefinitionVersionStatus.ACTIVE);
            _externalApiHelper.validatesSubtype(addresBookItemDefinitionVersion, "CONTACT");

            addresBookItemDefinitionVersion = _containerDefinitionService.getById(addresBookItemDefinitionVersion.getId(), ItemDefinitionVersion.class);

            Set<FieldDefinitionVersion> fields = addresBookItemDefinitionVersion.findFieldDefinitionVersions();
            // Stays empty when no field is flagged as a contact primary key or the request
            // supplies no field with its external name, and an empty value sends the code down the
            // creation branch.
            String primaryKeyValue = "";
            // The break leaves only the inner loop, so with several primary key fields the last
            // one matched overwrites the value. Only the first entry of that field's value list is
            // used, and get(0) throws if the list is empty.
            for (FieldDefinitionVersion fieldDefinitionVersion : fields) {
                if (fieldDefinitionVersion.isContactPrimaryKey()) {
                    String primaryKeyExternalName = fieldDefinitionVersion.getExternalName();
                    for (ItemField itemField : createOrEditContactRequest.getContactFields().getItemFields()) {
                        if (itemField.getFieldName().equals(primaryKeyExternalName)) {
                            primaryKeyValue = itemField.getFieldValue().getValue().get(0);
                            break;
                        }
                    }
                }
            }
            if (!primaryKeyValue.equals("")) {
                // The search is limited to this one address book version and loads no dependent
                // items.
                AggregateDynamicItem contact = this._contactSearchHelper.findContactByPrimaryKey(Collections.singletonList(addresBookItemDefinitionVersion), primaryKeyValue,
                        DynamicItemDependencies.NO.getFilter());
                if (contact == null) {
                    //Create it
                    CreateItemRequest createItemRequest = new CreateItemRequest();
                    createItemRequest.setItemDefinitionId(createOrEditContactRequest.getAddressBookDefinitionId());
                    createItemRequest.setItemFields(createOrEditContactRequest.getContactFields());
                    createItemRequest.setSubmitter(createOrEditContactRequest.getSubmitter());
                    // Passing "CONTACT" makes createItemCommon validate the subtype again and
                    // reject any definition that is not a contact.
                    idContact = createItemCommon(createItemRequest, "CONTACT").getId();
                } else {
                    EditItemRequest editItemRequest = new EditItemRequest();
                    editItemRequest.setItemDefinitionId(createOrEditContactRequest.getAddressBookDefinitionId());
                    editItemRequest.setItemId(contact.getId());
                    editItemRequest.setItemFields(createOrEditContactRequest.getContactFields());
                    editItemRequest.setSubmitter(createOrEditContactRequest.getSubmitter());
                    // editItemCommon returns the edited item's id directly, unlike
                    // createItemCommon, which returns the whole saved item.
                    idContact = _editItemApiHelper.editItemCommon(editItemRequest, "CONTACT");
                }
            } else {
                CreateItemRequest createItemRequest = new CreateItemRequest();
                createItemRequest.setItemDefinitionId(createOrEditContactRequest.getAddressBookDefinitionId());
                createItemRequest.setItemFields(createOrEditContactRequest.getContactFields());
                createItemRequest.setSubmitter(createOrEditContactRequest.getSubmitter());
                idContact = createItemCommon(createItemRequest, "CONTACT").getId();
            }
        } else {
            EditItemRequest editItemRequest = new EditItemRequest();
            editItemRequest.setItemDefinitionId(createOrEditContactRequest.getAddressBookDefinitionId());
            editItemRequest.setItemId(createOrEditContactRequest.getContactId());
            editItemRequest.setItemFields(createOrEditContactRequest.getContactFields());
            editItemRequest.setSubmitter(createOrEditContactRequest.getSubmitter());
            idContact = _editItemApiHelper.editItemCommon(editItemRequest, "CONTACT");
        }

        return idContact;
    }

    /**
     * Builds and saves a new item for the ACTIVE version of the requested definition and returns
     * the saved aggregate, from which callers read the id. A null subtypeToValidate skips the
     * subtype check. The ASSET type is always refused here.
     */
    public AggregateDynamicItem createItemCommon(final CreateItemRequest createItemRequest, final String subtypeToValidate) {
        _externalApiHelper.validateExternalRequestApiEnabled();
        Validate.notNull(createItemRequest, "Parameters cannot be null");
        Validate.notNull(createItemRequest.getItemDefinitionId(), ExternalApiServiceErrorCode.NO_ITEM_DEFINITION_ID_SET.getDefaultMessage());

        // Starts as an empty list, so a request without itemFields still goes through, with only
        // template values or none at all.
        List<ItemField> itemFields = Lists.<ItemField>newArrayList();
        if (createItemRequest.getItemFields() != null) {
            _externalApiHelper.debug(createItemRequest.getItemFields().toString());
            itemFields = createItemRequest.getItemFields().getItemFields();
        }
        ItemDefinitionVersion itemDefinitionVersion = _containerDefinitionService.getDefinitionVersionByDefinitionIdAndStatus(createItemRequest.getItemDefinitionId
                (), ItemDefinitionVersion.class, DefinitionVersionStatus.ACTIVE);
        _externalApiHelper.validateTypeNotAllowed(itemDefinitionVersion, "ASSET");
        if (subtypeToValidate != null) {
            _externalApiHelper.validatesSubtype(itemDefinitionVersion, subtypeToValidate);
        }
        Set<FieldDefinitionVersion> fields = itemDefinitionVersion.findFieldDefinitionVersions();
        Map<String, Object> fieldsWithValues = new HashMap<String, Object>();

        QuickTemplateDefinitionVersion templateDefinitionVersion = null;
        if (createItemRequest.getQuickTemplateId() != null) {
            templateDefinitionVersion = _externalApiHelper.getTemplateDefinitionVersion(itemDefinitionVersion, createItemRequest.getQuickTemplateId());
            if (templateDefinitionVersion == null) {
                // A quick template id that cannot be resolved for this definition aborts creation,
                // whereas createTicket carries on without the template.
                throw new ExternalApiServiceException(ExternalApiServiceErrorCode.COULD_NOT_GET_TEMPLATE_DEFINITION);
            }
            // Template values keyed by internal field name seed the map before the request's
            // values are applied.
            fieldsWithValues = templateDefinitionVersion.getFieldValuesByFieldInternalName();
        }

        Map<String, List<String>> fieldsWithValuesModified = _externalApiHelper.getFieldsMap(itemFields);
        // setItemValues combines the template-seeded map, the field definitions and the request
        // values keyed by field name into the final value map that is used for both journals and
        // the item.
        fieldsWithValues = _externalApiHelper.setItemValues(fieldsWithValues, fields, fieldsWithValuesModified);

        // Journal notes are stamped with the current session user or component id and the helper's
        // current time.
        Collection<JournalNote> journalNotes = JournalFieldValueUtils.buildJournalFields(fields, fieldsWithValues, SystemSessionContext.getUserIdOrComponentId(), _externalApiHelper
                .getCurrentDateTime());

        // Assignments are derived from the request's item fields, its explicit assignees and the
        // template, if there is one.
        Map<Long, List<Assignment>> assigneesMap = _externalApiHelper.setAssignments(itemDefinitionVersion, createItemRequest.getItemFields(), createItemRequest.getAssignees(), 
        		null, templateDefinitionVersion);

        AggregateDynamicItemBuilder builder = new AggregateDynamicItemBuilder();
        builder.assignments(assigneesMap);
        builder.journalNotes(Lists.newArrayList(journalNotes));

        AggregateDynamicItem aggregateDynamicItem = builder.build(itemDefinitionVersion, fieldsWithValues, true);
        // Saved with the NO_MANDATORY_FIELDS rule scope and without loading dependent items.
        return _dynamicItemService.add(itemDefinitionVersion.getId(), aggregateDynamicItem, RuleExecutionScope.NO_MANDATORY_FIELDS, false, DynamicItemDependencies
                .NO.getFilter());
    }

    /**
     * Creates a ticket and returns its id. The caller's secondary links are attached, and when the
     * request selects a contact, a ticket-to-contact link and any asset links found for that
     * contact are attached as well. Unlike createItemCommon, this method requires ticketFields to
     * be non-null, because toString is called on it unconditionally.
     */
    public Long createTicket(CreateTicketRequest createTicketRequest, List<SecondaryLink> secondaryLinks) {
		this._externalApiHelper.validateExternalRequestApiEnabled();
		Validate.notNull(createTicketRequest, "Parameters cannot be null");
		Validate.notNull(createTicketRequest.getTicketDefinitionId(),
				ExternalApiServiceErrorCode.NO_ITEM_DEFINITION_ID_SET.getDefaultMessage());
		this._externalApiHelper.debug(createTicketRequest.getTicketFields().toString());
		
		ItemDefinitionVersion itemDefinitionVersion = _containerDefinitionService.getDefinitionVersionByDefinitionIdAndStatus(createTicketRequest.getTicketDefinitionId(),
				ItemDefinitionVersion.class, DefinitionVersionStatus.ACTIVE);
		// Reloaded by id before the subtype check and the field lookup, as in the contact path.
		itemDefinitionVersion = _containerDefinitionService.getItemDefinitionVersionById(itemDefinitionVersion.getId());
		this._externalApiHelper.validatesSubtype(itemDefinitionVersion, "TICKET");
		
		Set<FieldDefinitionVersion> fields = itemDefinitionVersion.findFieldDefinitionVersions();
		Map<String, Object> fieldsWithValues = _externalApiHelper.getFieldsAndValues(createTicketRequest, itemDefinitionVersion, fields);
		
		// A null result means no contact link. The links object is then sent with no created
		// links, and no automatic asset lookup happens.
		DynamicItemLink ticketToContactLink = this._externalApiHelper.buildTicketToContactLink(itemDefinitionVersion, createTicketRequest.getContactDefinitionId(),
				createTicketRequest.getSelectContact());
		LinksInfo links = this._externalApiHelper.buildDependentItemLinks();
		List<SecondaryLink> assets = null;
		if (ticketToContactLink != null) {
			links.setCreatedLinks(Sets.<DynamicItemLink>newHashSet(new DynamicItemLink[] { ticketToContactLink }));
			// The four ids are read back from the contact link to ask the automatic linking
			// service for the asset links associated with that contact, with the lookup recorded
			// as a web service submission.
			Long ticketDefinitionId = ticketToContactLink.getFromItemDefinitionId();
			Long ticketId = ticketToContactLink.getFromDynamicItemId();
			Long contactDefinitionId = ticketToContactLink.getToItemDefinitionId();
			Long contactId = ticketToContactLink.getToDynamicItemId();
			assets = this._automaticLinkingService.findSecondaryLinksByContact(ticketDefinitionId, ticketId, contactDefinitionId,
					contactId, SystemSessionContext.getUserIdOrComponentId(), SubmissionMethod.WEB_SERVICE);
		}

		Collection<JournalNote> journalNotes = JournalFieldValueUtils.buildJournalFields(fields, fieldsWithValues,
				SystemSessionContext.getUserIdOrComponentId(), this._externalApiHelper.getCurrentDateTime());

		QuickTemplateDefinitionVersion quickTemplateDefinitionVersion = null;
		// The template here is used only for assignments. If it does not resolve, setAssignments
		// is simply passed a null template.
		if (createTicketRequest.getQuickTemplateId() != null) {
			quickTemplateDefinitionVersion = this._externalApiHelper.getTemplateDefinitionVersion(itemDefinitionVersion,
					createTicketRequest.getQuickTemplateId());
		}
		Map<Long, List<Assignment>> assigneesMap = _externalApiHelper.setAssignments(itemDefinitionVersion, createTicketRequest.getTicketFields(),
				createTicketRequest.getAssignees(), null, quickTemplateDefinitionVersion);

		AggregateDynamicItemBuilder builder = new AggregateDynamicItemBuilder();
		builder.assignments(assigneesMap);
		// The caller's links are passed first. secondaryLinks is called again, with the
		// contact-derived asset links, only when a contact link was built.
		builder.secondaryLinks(secondaryLinks);
		builder.journalNotes(Lists.<JournalNote>newArrayList(journalNotes));
		builder.links(links);
		if (assets != null) {
		  builder.secondaryLinks(assets);
		}

		AggregateDynamicItem aggregateDynamicItem = builder.build(itemDefinitionVersion, fieldsWithValues, true);
		AggregateDynamicItem dynamicItem = _dynamicItemService.add(itemDefinitionVersion.getId(), aggregateDynamicItem,
				RuleExecutionScope.NO_MANDATORY_FIELDS, false, DynamicItemDependencies.NO.getFilter());

		return dynamicItem.getId();
	}

    
	/**
	 * Creates a ticket with one TICKET_TO_ASSET secondary link per asset in the request and
	 * returns the ticket id. Request fields are copied into a CreateTicketRequest and passed to
	 * createTicket. The request and its assets list are checked before the API-enabled check runs.
	 */
	public Long createTicketAndLinkAssets(CreateTicketAndLinkAssetsRequest createTicketAndLinkAssetsRequest) {

		Validate.notNull(createTicketAndLinkAssetsRequest, "Request cannot be null");
		Validate.notNull(createTicketAndLinkAssetsRequest.getAssetsList(), "Assest Values cannot be null");
		this._externalApiHelper.validateExternalRequestApiEnabled();
	
		CreateTicketRequest createTicketRequest = new CreateTicketRequest();
		createTicketRequest.setAssignees(createTicketAndLinkAssetsRequest.getAssigness());
		createTicketRequest.setQuickTemplateId(createTicketAndLinkAssetsRequest.getQuickTemplateId());
		createTicketRequest.setSubmitter(createTicketAndLinkAssetsRequest.getSubmitter());
		createTicketRequest.setTicketDefinitionId(createTicketAndLinkAssetsRequest.getTicketDefinitionId());
		createTicketRequest.setTicketFields(createTicketAndLinkAssetsRequest.getTicketFields());
		

		List<SecondaryLink> secondaryLinks = new ArrayList<SecondaryLink>();
		
		// We need the list of secondary links
		ItemDefinitionVersion itemDefinitionVersion = _containerDefinitionService.getDefinitionVersionByDefinitionIdAndStatus(createTicketRequest.getTicketDefinitionId(),
				ItemDefinitionVersion.class, DefinitionVersionStatus.ACTIVE);
		itemDefinitionVersion = _containerDefinitionService.getItemDefinitionVersionById(itemDefinitionVersion.getId());
		
		ItemDefinitionVersion assetDV = null;
		// The asset definition has to come from the same container as the ticket definition.
		ContainerDefinitionVersion containerDV = itemDefinitionVersion.getContainerDefinitionVersion();
		for (ItemDefinitionVersion itemDV : containerDV.findItemDefinitionVersions()) {
			// The first item definition whose subtype name is "ASSET" is used. If there is none,
			// the container has no asset definition and the request fails before anything is
			// created.
			if (itemDV.getDefinition().getDefinitionSubtype().getName().equals("ASSET")) {
				assetDV = itemDV;
				break;
			}
		}
		
		if (assetDV == null) {
			throw new ExternalApiServiceException(ExternalApiServiceErrorCode.ASSET_CORE_DISABLED, containerDV.getExternalName(), null);
		} else {
			String userLogin = SystemSessionContext.getUserLoginOrComponentName();
			// The time is taken once, in UTC, so every link created by this request carries the
			// same DATE_ADDED value.
			DateTime currentDateTime = _systemTimeService.getCurrentUtcDateTime();
			String timestamp = DateTimeZoneUtils.convertDateTimeToString(_defaultDateFormat, currentDateTime);
			for (Asset asset : createTicketAndLinkAssetsRequest.getAssetsList().getAssets()) {
				SecondaryLink link = new SecondaryLink();
				link.setDefinitionVersion(assetDV.getId());
				// The id is the same on every iteration and is looked up for each asset.
				Long linkTypeId = this._linkTypeHelper.getID(LinkTypeNameEnum.TICKET_TO_ASSET);
				link.setLinkType(linkTypeId);
				Map<String, Object> linkValues = new HashMap<String, Object>();
				for (AssetField assetField : asset.getAssetFields()) {
					// Asset field values are keyed by the field name as sent in the request, and a
					// repeated name keeps the last value.
					linkValues.put(assetField.getFieldName(), assetField.getFieldValue());
				}
				// Written after the asset's own fields, so these two system values replace any
				// asset field sent under the same names.
				linkValues.put(FieldRole.ADDED_BY.name(), userLogin);
				linkValues.put(FieldRole.DATE_ADDED.name(), timestamp);
				link.setValues(linkValues);
				secondaryLinks.add(link);
			}	
			
		}
		 
		// createTicket resolves the ACTIVE definition version again and rechecks that the API is
		// enabled.
		return this.createTicket(createTicketRequest, secondaryLinks);
	}
    
    
}
