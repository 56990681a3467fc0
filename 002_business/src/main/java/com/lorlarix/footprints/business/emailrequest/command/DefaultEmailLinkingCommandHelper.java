package com.lorlarix.footprints.business.emailrequest.command;

import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.business.assetmgmt.AutomaticAssetLinkingService;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.definition.LinkUtils;
import com.lorlarix.footprints.business.container.definition.RelationshipHelper;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.business.container.helper.LinkProcessorHelper;
import com.lorlarix.footprints.business.container.search.ContactSearchHelper;
import com.lorlarix.footprints.business.emailrequest.EmailIncomingErrorCode;
import com.lorlarix.footprints.business.emailrequest.IncomingEmailException;
import com.lorlarix.footprints.business.emailrequest.IncomingEmailLoggingHelper;
import com.lorlarix.footprints.core.definition.LinkTypeHelper;
import com.lorlarix.footprints.core.definition.LinkTypeNameEnum;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DynamicItemDependencies;
import com.lorlarix.footprints.core.domain.DynamicItemLink;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinkTypeDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.RelationshipDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.SecondaryLink;
import com.lorlarix.footprints.core.domain.business.SubmissionMethod;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.search.ConstraintType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

//TODO the logic of this class should be encapsulated inside a service, maybe refactor two parts of the logic:
//1) Discover the contacts to link
//2) Fetch the assets linked to the contacts to link
/**
 * Default implementation of the {@link EmailLinkingCommandHelper}.
 * 
 * 
 */
@Component
public class DefaultEmailLinkingCommandHelper implements EmailLinkingCommandHelper {
	/**
	 * Serves both as the email body keyword and as the definition subtype name that marks an item
	 * definition as a contact.
	 */
	private static final String CONTACT = "CONTACT";

	@Autowired
	private LinkTypeHelper _linkTypeHelper;
	
	@Autowired
	private LinkUtils _linkUtils;
	
	@Autowired
	private RelationshipHelper _relationshipHelper;
	
	@Autowired
	private ContainerDynamicItemService _dynamicItemService;
	
	@Autowired
	private ContactSearchHelper _contactSearchHelper;
	
	@Autowired
	private ContainerDefinitionService _containerDefinitionService;
	
	@Autowired
	private LinkProcessorHelper _linkProcessorHelper;
	
	@Autowired
	private AutomaticAssetLinkingService _automaticLinkingService;
	
	@Autowired
	private IncomingEmailLoggingHelper _loggingHelper;
	
	/**
	 * The CONTACT keyword takes priority, and any key it names that is not found aborts with
	 * CONTACT_NOT_FOUND. Without the keyword, contacts are matched by the sender's address, but
	 * only when creating a ticket that has no contact link yet. The result is empty when no
	 * related definition has the CONTACT subtype.
	 */
	@Override
	public List<DynamicItemLink> getContactsToLink(final CommandParameters parameters, final ItemDefinitionVersion itemDefinitionVersion, final Long fromDynamicItemId, final boolean isEditingTicket) { 
		
		LinkTypeDefinitionVersion linkType = _linkTypeHelper.getLinkTypeDefinitionVersionByLinkType(LinkTypeNameEnum.TICKET_TO_CONTACT);
		
		Multimap<RelationshipDefinitionVersion, ItemDefinitionVersion> itemDefinitionsByRelationship = _relationshipHelper.findAllFromAndToAssociatedItemVersions(itemDefinitionVersion, linkType);

        // Only related definitions whose subtype name is CONTACT are kept. They are collected in a
        // set because the multimap can hold the same definition under several relationships.
        Set itemsToLookForContacts = Sets.newHashSet();
        CollectionUtils.select(itemDefinitionsByRelationship.values(), new Predicate() {
            public boolean evaluate(Object itemDefinition) {
                return ((ItemDefinitionVersion) itemDefinition).getDefinition().getDefinitionSubtype().getName().equals(CONTACT);
            }
        }, itemsToLookForContacts);

        List<DynamicItemLink> linkingInformationList = new ArrayList<>();


        // Returning here also means a CONTACT keyword is ignored, not rejected, when the ticket
        // has no contact-type relationship.
        if (itemsToLookForContacts.isEmpty()) {
			return linkingInformationList;
		}
		
		List<AggregateDynamicItem> contacts = Lists.newArrayList();
		//On the first priority we will try to find the contact by the static attribute "CONTACT"
		if (parameters.getBodyValues().containsKey(CONTACT)) {
			_loggingHelper.debug("Contact keyword found on email. Trying to find links based on the keyword value");
			//If the CONTACT primary key was configured it may exists contacts with different tokens for different configured contact containers
			String contactPrimaryKeyValue = (String) parameters.getBodyValues().get(CONTACT);
			// Every non-empty segment must resolve to a contact. For example, "A12;B7" makes two
			// lookups. split drops trailing empty strings, so "A12;" looks up only "A12".
			String[] primaryKeys = contactPrimaryKeyValue.split(";");
			//Search the contact by primary key for each path of the values (divided by ;)
			for(String pk : primaryKeys){
				// Each key is searched across all contact definitions at once, so one token may
				// match a contact of any configured contact type.
				AggregateDynamicItem contact = _contactSearchHelper.findContactByPrimaryKey(Lists.newArrayList(itemsToLookForContacts), pk, DynamicItemDependencies.NO.getFilter());
				// Throwing here discards the contacts already found for earlier keys.
				if (contact == null) {
					_loggingHelper.debug("Contact with primary key={0} not found.", pk);
					//If the user specified CONTACT keyword, we HAVE TO find the contact by this value or we respond with an email back to the sender
					throw new IncomingEmailException(EmailIncomingErrorCode.CONTACT_NOT_FOUND);
				} else {
					_loggingHelper.debug("Contact with primary key={0} found. Adding to the contacts list.", pk);
				}
				contacts.add(contact );
			}
		}

		// Reached with an empty list only when the keyword is absent or splits into no segments,
		// for example ";".
		if(contacts.size() == 0){		
			//If the relationship is already relationated, further email can't create another contact if any other contact number exist. Keeps the relationship, but if the ticket is being edited or first email is sended by an already existing contact then we don't try to find contact by email.
			List<AggregateDynamicItem> linksOfTicketToContact = null;
			// A null id means the ticket is being created, so there are no existing links to
			// query.
			if (fromDynamicItemId != null){
				 linksOfTicketToContact = _dynamicItemService.findLinkedDynamicItemsByLinkTypeDefinitionId(linkType.getDefinition().getId(), itemDefinitionVersion.getId (), fromDynamicItemId, DynamicItemDependencies.NO.getFilter());
			}
			// Sender matching is skipped when editing, or when the ticket already has a contact,
			// so later emails never add more contacts.
			if (!isEditingTicket && (linksOfTicketToContact == null || linksOfTicketToContact.isEmpty())) {
				_loggingHelper.debug("Since it is creating, we are looking for contacts with email addresses equals than the email sender");
				// This is an exact match on EMAIL-role fields. Every matching contact is linked,
				// so one address may yield several links.
				contacts = _contactSearchHelper.searchContactByFieldRoles(itemsToLookForContacts, Collections.singletonList(FieldRole.EMAIL), Collections.singletonList(parameters.getEmailSender()), DynamicItemDependencies.NO.getFilter(), ConstraintType.EQUALS);
				_loggingHelper.debug("found {0} contacts by the email address {1}", contacts.size(), parameters.getEmailSender());
			}
		}
		for (AggregateDynamicItem contact : contacts) {
			//Add the contact link to the list
			DynamicItemLink propertiesContactLink = _linkUtils.createItemLink(itemDefinitionVersion.getItemDefinitionId(), getItemDefinitionVersionByDefinitionIdFromList(itemsToLookForContacts, contact.getDefinitionId()).getItemDefinitionId(), fromDynamicItemId, contact.getId(), linkType.getDefinition().getId());
			linkingInformationList.add(propertiesContactLink);
		}
		return linkingInformationList;
	}
	
	/**
	 * This is a linear scan where the first match wins. It throws instead of returning null.
	 */
	private ItemDefinitionVersion getItemDefinitionVersionByDefinitionIdFromList(Collection<ItemDefinitionVersion> itemsToLookForContacts, Long definitionId) {
		for (ItemDefinitionVersion itemDefinitionVersion : itemsToLookForContacts) {
			if (itemDefinitionVersion.getDefinition().getId().equals(definitionId)) {
				return itemDefinitionVersion;
			}
		}
		_loggingHelper.debug("ItemDefinitionVersion not found with definition id = {0}",definitionId);
		throw new IncomingEmailException(EmailIncomingErrorCode.UNEXPECTED_ERROR);
	}

	/**
	 * The link's from side is the ticket and its to side is the contact.
	 */
	@Override
	public List<SecondaryLink> getAssociatedAssets(DynamicItemLink propertiesContactLink, ApplicationUser userForSecurity) {
		
		Long ticketDefinitionId = propertiesContactLink.getFromItemDefinitionId();
		Long ticketId = propertiesContactLink.getFromDynamicItemId();
		Long contactDefinitionId = propertiesContactLink.getToItemDefinitionId();
		Long contactId = propertiesContactLink.getToDynamicItemId();
		
		_loggingHelper.debug("Attempting to find secondary links (assets) with parameters: ticketDefId={0}, ticketId={1}, contactDefId={2} and contactId={3}", ticketDefinitionId, ticketId, contactDefinitionId, contactId);
		List<SecondaryLink> assets = _automaticLinkingService.findSecondaryLinksByContact(ticketDefinitionId, ticketId, contactDefinitionId, contactId, userForSecurity.getId(), SubmissionMethod.MAIL);
		// The null check only guards the log line; a null result is passed on to the caller
		// unchanged.
		if(assets != null)
			_loggingHelper.debug("Found {0} assets to link", assets.size());
		return assets;
	}	
}
