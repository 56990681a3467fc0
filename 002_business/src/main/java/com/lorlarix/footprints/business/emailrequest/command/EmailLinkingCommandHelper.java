package com.lorlarix.footprints.business.emailrequest.command;

import com.lorlarix.footprints.core.domain.DynamicItemLink;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.SecondaryLink;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;

import java.util.List;

/**
 * Finds what a ticket built from an incoming e-mail should be linked to: its contacts, optionally
 * the primary ones only, and the assets associated with a primary party.
 */
public interface EmailLinkingCommandHelper {
	
	/**
	 * Gets the contacts that should be linked to the current ticket.
	 *
	 * @param commandParameters the command parameters
	 * @param itemDefinitionVersion the item definition version
	 * @param containerId the container id
	 * @param primaryContact indicate if the listing should be of primary contacts only or not
	 * @return list of contacts to be linked
	 */
	List<DynamicItemLink> getContactsToLink(final CommandParameters commandParameters, 
					ItemDefinitionVersion itemDefinitionVersion, Long containerId, boolean primaryContact);
	
	/**
	 * Gets the associated assets.
	 *
	 * @param primaryParty the primary party
	 * @param actor the actor
	 * @return the associated assets
	 */
	List<SecondaryLink> getAssociatedAssets(final DynamicItemLink primaryParty, final ApplicationUser actor);
	
}
