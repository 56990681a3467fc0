/*
 * Checks whether the current user may subscribe to a global item. `validate` first requires the
 * user's system profile to be a customer, then rejects a repeat subscription. A repeat
 * subscription is an item, linked to the global item through the global link type, that already
 * has a ticket-to-contact linked contact whose primary key equals the current user's login. Each
 * failure is raised as a `DefinitionServiceException` carrying its error code.
 */
package com.lorlarix.footprints.business.rule.operation.action;

import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.definition.DefinitionServiceErrorCode;
import com.lorlarix.footprints.business.container.definition.DefinitionServiceException;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.core.definition.LinkTypeHelper;
import com.lorlarix.footprints.core.definition.LinkTypeNameEnum;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DynamicItemDependencies;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserType;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.security.SecurityUtils;
import com.lorlarix.footprints.core.security.permission.ItemPermission;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.usermanagement.UserUtils;

import java.util.List;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SubscribeToglobalValidator {
	
	@Autowired
	private ContainerDynamicItemService _containerDynamicItemService;
	@Autowired
	private ContainerDefinitionService _containerDefinitionService;
	@Autowired
	private LinkTypeHelper _linkTypeHelper;
	
	/**
	 * Validation stops at the first failure, so a non-customer never reaches the duplicate lookup.
	 */
	public void validate(ItemDefinitionVersion globalItemVersion, AggregateDynamicItem globalItem) {
		validateCurrentUserType();
		validateNotDuplicatedSubscription(globalItemVersion, globalItem);
	}

	private void validateCurrentUserType() {
		if (UserUtils.getCurrentUserSystemProfile().getType() != UserType.CUSTOMER) {
			throw new DefinitionServiceException(
					DefinitionServiceErrorCode.NOT_A_CUSTOMER_SUBSCRIBE_TO_GLOBAL);
		}
	}

	private void validetCurrentUserPermissions(ItemDefinitionVersion globalItemVersion, 
			ItemDefinitionVersion linkedItemVersion) 
	{
		SecurityUtils.validateItemDefinitionPermission(globalItemVersion, ItemPermission.SUBSCRIBE_TO_GLOBAL);
		SecurityUtils.validateItemDefinitionPermission(linkedItemVersion, ItemPermission.CREATE);
	}

	/**
	 * Walks two levels of links, looking up each linked item's and contact's active definition
	 * version to find the version id and field names used for the next lookup.
	 */
	private void validateNotDuplicatedSubscription(ItemDefinitionVersion globalItemVersion, AggregateDynamicItem globalItem) {
		long globalLinkTypeId = _linkTypeHelper.getID(LinkTypeNameEnum.GLOBAL_LINK);
		long ticketToContactLinkTypeId = _linkTypeHelper.getID(LinkTypeNameEnum.TICKET_TO_CONTACT);
		ApplicationUser user = SystemSessionContext.getUser();
		// Items linked to the given global item via the global link type, loaded without
		// dependencies.
		List<AggregateDynamicItem> linkedItems = _containerDynamicItemService.findLinkedDynamicItemsByLinkTypeDefinitionId(
				globalLinkTypeId, globalItemVersion.getId(), globalItem.getId(), DynamicItemDependencies.NO.getFilter());
		for (AggregateDynamicItem linkedItem : linkedItems) {
			ItemDefinitionVersion activeLinkedItemVersion = (ItemDefinitionVersion)
					_containerDefinitionService.findActiveVersionByDefinitionId(
							linkedItem.getDefinitionId());
			List<AggregateDynamicItem> linkedContacts = _containerDynamicItemService.findLinkedDynamicItemsByLinkTypeDefinitionId(
					ticketToContactLinkTypeId, activeLinkedItemVersion.getId(),
					linkedItem.getId(), DynamicItemDependencies.NO.getFilter());
			for (AggregateDynamicItem linkedContact : linkedContacts) {
				ItemDefinitionVersion contactItemDefinitionVersion = (ItemDefinitionVersion) 
						_containerDefinitionService.findActiveVersionByDefinitionId(
								linkedContact.getDefinitionId());
				// The first matching contact ends the search with an exception; if no contact
				// matches, the method returns normally.
				if (isContactBelongToCurrentUser(linkedContact, contactItemDefinitionVersion, user)) {
					String itemNumberFieldName = activeLinkedItemVersion.findFieldByFieldRole(
							FieldRole.ITEM_NUMBER).getInternalName();
					// The linked item number is shown as "New" when the item-number field has no
					// value.
					String linkedItemNumber = Objects.toString(linkedItem.getDynamicFieldValue(itemNumberFieldName), "New");
					throw new DefinitionServiceException(
							DefinitionServiceErrorCode.ALREADY_SUBSCRIBED_TO_GLOBAL, 
							activeLinkedItemVersion.getExternalName(),
							linkedItemNumber,
							globalItemVersion.getExternalName());
				}
			}
		}
	}

	/**
	 * Compares the contact's primary-key field value with the user's login.
	 */
	private boolean isContactBelongToCurrentUser(AggregateDynamicItem contact,
			ItemDefinitionVersion itemDefinitionVersion, ApplicationUser user) 
	{
		String userLogin = user.getLogin();
		Object contactPrimaryKey = contact.getDynamicFieldValue(
				itemDefinitionVersion.getPrimaryKeyFieldInternalName());
		// The comparison ignores case, so login "Agent" matches primary key "AGENT"; a contact
		// with no primary-key value never matches.
		return contactPrimaryKey != null && userLogin.equalsIgnoreCase(contactPrimaryKey.toString());
	}

}
