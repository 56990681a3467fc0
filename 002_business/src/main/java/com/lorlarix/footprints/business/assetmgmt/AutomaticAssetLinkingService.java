/*
 * Finds the secondary links that tie assets to a ticket, either from a given contact or for the
 * current user. It also tells whether an item definition version links the current user's assets
 * when a ticket is created.
 */
package com.lorlarix.footprints.business.assetmgmt;

import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.SecondaryLink;
import com.lorlarix.footprints.core.domain.business.SubmissionMethod;

import java.util.List;

/**
 * Links the assets of a contact to the tickets created for it.
 */
public interface AutomaticAssetLinkingService {

    List<SecondaryLink> findSecondaryLinksByContact(Long ticketDefinitionId, Long ticketId, Long contactDefinitionId, Long contactId, Long userId, SubmissionMethod submissionMethod);

    /**
     * Receives the ticket's current secondary links along with the definition version id.
     */
    List<SecondaryLink> findSecondaryLinkForCurrentUser(Long ticketDefinitionVersionId, List<SecondaryLink> currentSecondaryLinks);

    boolean shouldLinkAssetsForCurrentUserWhenCreatingTicket(ItemDefinitionVersion itemVersion);
}
