package com.lorlarix.footprints.business.assetmgmt;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.search.ContactSearchHelper;
import com.lorlarix.footprints.core.definition.LinkTypeHelper;
import com.lorlarix.footprints.core.definition.LinkTypeNameEnum;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DependencyFilter;
import com.lorlarix.footprints.core.domain.DynamicItemDependencies;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.SecondaryLink;
import com.lorlarix.footprints.core.domain.business.SubmissionMethod;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AssetSummary;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AutomaticAssetLinkingTriggerConfiguration;
import com.lorlarix.footprints.core.domain.business.assetmgmt.SearchAssetSummaryResult;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserType;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.search.SearchResult;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.core.usermanagement.UserUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Other components look this bean up by the name "automaticAssetLinkingService".
 */
@Service("automaticAssetLinkingService")
public class DefaultAutomaticAssetLinkingService implements AutomaticAssetLinkingService {

    private static final String ASSETCORE_SEARCH_PREFIX = "user::";

    @Autowired
    private LinkedAssetHelper _linkedAssetHelper;

    @Autowired
    private AssetManagementService _assetService;

    @Autowired
    private LinkTypeHelper _linkTypeHelper;

    @Autowired
    private ContainerDefinitionService _containerDefinitionService;

    @Autowired
    private UserManagementService _userManagementService;

    @Autowired
    private AssetManagementRelationsService _assetManagementRelationsService;

    @Autowired
    private AssetManagementAdministrationService _assetManagementAdministrationService;

    @Autowired
    private ContactSearchHelper _contactSearchHelper;

    /**
     * Resolves the ticket's trigger configuration, evaluates its conditions, and reads the
     * configured contact field. It then searches assets by that value. Each missing step returns
     * an empty result instead of null.
     */
    public SearchAssetSummaryResult getAssetsByContactAndTicket(Long ticketDefinitionVersionId, Long ticketId, Long contactDefinitionVersionId,
            Long contactId, Long userId, SubmissionMethod submissionMethod) {
        /* get the ticket's DefinitionVersion */
        ItemDefinitionVersion ticketVersion =
                _containerDefinitionService.getById(ticketDefinitionVersionId, ItemDefinitionVersion.class);

        /* get the AutomaticAssetLinkingTriggerConfiguration */
        AutomaticAssetLinkingTriggerConfiguration configuration =
                _linkedAssetHelper.getAutomaticAssetLinkingTriggerConfiguration(ticketVersion.getDefinition().getId());
        if (configuration == null) {
            /* we got no configuration defined for this ticket definition, claim no assets are 'offered' */
            return SearchAssetSummaryResult.createEmpty();
        }

        /* ok we've got a configuration, now check whether the conditions apply, if not, return an empty result */
        boolean conditionsPassed =
                _linkedAssetHelper.evaluateConditionsForAutomaticAssetLinking(configuration, ticketId, ticketDefinitionVersionId, userId,
                        submissionMethod);
        if (!conditionsPassed) {
            /* we got no assets to offer basically */
            return SearchAssetSummaryResult.createEmpty();
        }

        /* we got a configuration and the conditions apply, check which field we should read from the contact */
        ItemDefinitionVersion contactVersion =
                _containerDefinitionService.getById(contactDefinitionVersionId, ItemDefinitionVersion.class);
        String fieldUuid =
                _linkedAssetHelper.getAutomaticAssetLinkingContactFieldUuid(ticketVersion.getDefinition().getId(), contactVersion.getDefinition()
                        .getId());
        if (fieldUuid == null) {
            /* we got no field to read the value from */
            return SearchAssetSummaryResult.createEmpty();
        }

        /* read the value from the contact and search assets by this value */
        String fieldValue = _linkedAssetHelper.getFieldValue(contactDefinitionVersionId, contactId, fieldUuid);
        // Only null stops here; any other value is sent to the search.
        if (fieldValue == null) {
            return SearchAssetSummaryResult.createEmpty();
        }

        /* search assets for the field value read from the contact */
        return _assetService.searchAssets(fieldValue);
    }

    /**
     * Follows the same steps as getAssetsByContactAndTicket, but searches CIs on behalf of the
     * given user and returns a SearchResult.
     */
    public SearchResult getCiAssetsByContactAndTicket(Long ticketDefinitionVersionId, Long ticketId, Long contactDefinitionVersionId,
            Long contactId, Long userId, SubmissionMethod submissionMethod) {
        /* get the ticket's DefinitionVersion */
        ItemDefinitionVersion ticketVersion =
                _containerDefinitionService.getById(ticketDefinitionVersionId, ItemDefinitionVersion.class);

        /* get the AutomaticAssetLinkingTriggerConfiguration */
        AutomaticAssetLinkingTriggerConfiguration configuration =
                _linkedAssetHelper.getAutomaticAssetLinkingTriggerConfiguration(ticketVersion.getDefinition().getId());
        if (configuration == null) {
            /* we got no configuration defined for this ticket definition, claim no assets are 'offered' */
            return new SearchResult();
        }

        /* ok we've got a configuration, now check whether the conditions apply, if not, return an empty result */
        boolean conditionsPassed =
                _linkedAssetHelper.evaluateConditionsForAutomaticAssetLinking(configuration, ticketId, ticketDefinitionVersionId, userId,
                        submissionMethod);
        if (!conditionsPassed) {
            /* we got no assets to offer basically */
            return new SearchResult();
        }

        // The user is loaded inside the ASSET_MANAGEMENT component context, not the caller's own
        // session context.
        SessionContextExecutionCallback<ApplicationUser> callback = new SessionContextExecutionCallback<ApplicationUser>() {
            @Override
            public ApplicationUser execute() {
                return _userManagementService.getUserById(userId);
            }
        };
        ApplicationUser applicationUser =
                SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.ASSET_MANAGEMENT, callback);

        /* we got a configuration and the conditions apply, check which field we should read from the contact */
        ItemDefinitionVersion contactVersion =
                _containerDefinitionService.getById(contactDefinitionVersionId, ItemDefinitionVersion.class);
        String fieldUuid =
                _linkedAssetHelper.getAutomaticAssetLinkingContactFieldUuid(ticketVersion.getDefinition().getId(), contactVersion.getDefinition()
                        .getId());
        if (fieldUuid == null) {
            /* we got no field to read the value from */
            return new SearchResult();
        }

        /* read the value from the contact and search assets by this value */
        String fieldValue = _linkedAssetHelper.getFieldValue(contactDefinitionVersionId, contactId, fieldUuid);
        if (fieldValue == null) {
            return new SearchResult();
        }

        return _assetManagementRelationsService.searchCis(ticketDefinitionVersionId, fieldValue, applicationUser, -1, true);
    }


    /**
     * The caller passes definition ids, and both ACTIVE versions are resolved here. At most one
     * secondary link is returned, built from the first asset found.
     */
    @Override
    public List<SecondaryLink> findSecondaryLinksByContact(Long ticketDefinitionId, Long ticketId, Long contactDefinitionId, Long contactId,
            Long userId, SubmissionMethod submissionMethod) {
        /* get the ticket's DefinitionVersion */
        ItemDefinitionVersion ticketVersion =
                _containerDefinitionService.getDefinitionVersionByDefinitionIdAndStatus(ticketDefinitionId,
                        ItemDefinitionVersion.class,
                        DefinitionVersionStatus.ACTIVE);
        ItemDefinitionVersion contactVersion =
                _containerDefinitionService.getDefinitionVersionByDefinitionIdAndStatus(contactDefinitionId,
                        ItemDefinitionVersion.class,
                        DefinitionVersionStatus.ACTIVE);

        SearchAssetSummaryResult searchResult =
                getAssetsByContactAndTicket(ticketVersion.getId(), ticketId, contactVersion.getId(), contactId, userId, submissionMethod);
        /* check how many assets we've got */
        if (searchResult.getAssetsSummary().size() == 0) {
            /* nothing to link since the contact has no assets */
            return new ArrayList<SecondaryLink>();
        }

        /* link the first asset */
        AssetSummary assetSummary = searchResult.getAssetsSummary().get(0);
        // The asset id must parse as an int; otherwise NumberFormatException propagates.
        int[] deviceIds = {Integer.parseInt(assetSummary.getId())};
        // the added by is the login of the given user. Default to the current user login or component name if no user is given.
        String addedBy = "";
        if (userId != null) {
            SessionContextExecutionCallback<ApplicationUser> callback = new SessionContextExecutionCallback<ApplicationUser>() {
                @Override
                public ApplicationUser execute() {
                    return _userManagementService.getUserById(userId);
                }
            };
            ApplicationUser user = SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.ASSET_MANAGEMENT, callback);
            addedBy = user.getLogin();
        } else {
            addedBy = SystemSessionContext.getUserLoginOrComponentName();
        }

        // Links the single device under the ticket's container definition version, recording
        // addedBy as the author.
        List<AggregateDynamicItem> assets =
                _assetManagementRelationsService.linkAssets(deviceIds, addedBy, ticketVersion.getContainerDefinitionVersion().getId());
        /* create a list of secondary links and return the list */
        if (assets != null && !assets.isEmpty()) {
            // Only the first returned asset becomes a secondary link, even if several were linked.
            AggregateDynamicItem asset = assets.get(0);

            SecondaryLink secondaryLink = new SecondaryLink();

            secondaryLink.setValues(asset.getDynamicFieldValuesByFieldName());
            // The link records the asset definition's currently active version, not the version
            // the asset item was read with.
            DefinitionVersion assetDefinitionVersion = _containerDefinitionService.findActiveVersionByDefinitionId(asset.getDefinitionId());
            secondaryLink.setDefinitionVersion(assetDefinitionVersion.getId());
            Long linkTypeDefinitionVersonId =
                    _linkTypeHelper.getLinkTypeDefinitionVersionByLinkTypeName(LinkTypeNameEnum.TICKET_TO_ASSET.getName()).getId();
            secondaryLink.setLinkType(linkTypeDefinitionVersonId);
            return Lists.newArrayList(secondaryLink);
        } else {
            return new ArrayList<SecondaryLink>();
        }
    }


    /**
     * Early exits return an empty list for any of these cases: no valid version id, no session
     * user, a non-customer user, or no matching contact. Anything found is then filtered against
     * the links already present.
     */
    @Override
    public List<SecondaryLink> findSecondaryLinkForCurrentUser(Long ticketDefinitionVersionId, List<SecondaryLink> currentSecondaryLinks) {
        List<SecondaryLink> secondaryLinksToAdd = new ArrayList<SecondaryLink>();

        /*
         * check the preconditions to determine if we should look for a secondary link for the current
         * user
         */
        if ((ticketDefinitionVersionId == null) || (ticketDefinitionVersionId <= 0)) {
            return secondaryLinksToAdd;
        }

        /* retrieve the current user from the session context */
        ApplicationUser currentUser = SystemSessionContext.getUser();
        if (currentUser == null) {
            return secondaryLinksToAdd;
        }
        // Copied into final locals so the anonymous callbacks below can use them.
        final Long userId = currentUser.getId();
        final String userLogin = currentUser.getLogin();

        /* get the ticket definition version */
        final ItemDefinitionVersion itemDefinitionVersion = _containerDefinitionService.getById(ticketDefinitionVersionId,
                ItemDefinitionVersion.class);

        /* if the current user is not a customer, no need to look for a secondary link value */
        if (!isCurrentUserACustomerForContainerOfItem(itemDefinitionVersion)) {
            return secondaryLinksToAdd;
        }

        /* search for a contact by the current user login */
        SessionContextExecutionCallback<AggregateDynamicItem> searchContactCallback = new SessionContextExecutionCallback<AggregateDynamicItem>() {
            @Override
            public AggregateDynamicItem execute() {
                return findContactByCurrentUserLogin(itemDefinitionVersion,
                        userLogin, DynamicItemDependencies.NO.getFilter());
            }
        };
        final AggregateDynamicItem contact =
                SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.ASSET_MANAGEMENT, searchContactCallback);
        if (contact == null) {
            return secondaryLinksToAdd;
        }

        /* search for secondary links using the contact */
        SessionContextExecutionCallback<List<SecondaryLink>> assetLinkSearchCallback = new SessionContextExecutionCallback<List<SecondaryLink>>() {
            @Override
            public List<SecondaryLink> execute() {
                // Passes definition ids, not version ids, because findSecondaryLinksByContact
                // resolves the active versions itself.
                return findSecondaryLinksByContact(itemDefinitionVersion.getDefinition().getId(), null, contact.getDefinitionId(),
                        contact.getId(), userId, SubmissionMethod.DEFAULT);
            }
        };
        secondaryLinksToAdd =
                SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.ASSET_MANAGEMENT, assetLinkSearchCallback);
        secondaryLinksToAdd = filterUniqueSecondaryLinksToAdd(currentSecondaryLinks, secondaryLinksToAdd);
        /* return the secondary links found that are not already present */
        return secondaryLinksToAdd;
    }


    /**
     * Drops the secondary links to add that already exist among the current secondary links, ignoring date field values.
     *
     * @param currentSecondaryLinks
     * @param secondaryLinksToAdd
     */
    private List<SecondaryLink> filterUniqueSecondaryLinksToAdd(List<SecondaryLink> currentSecondaryLinks, List<SecondaryLink> secondaryLinksToAdd) {
        // A candidate is dropped when some current link has the same definition version, link
        // type, non-date values and runtime class. Null entries on either side are skipped. When
        // the current list is null or empty, the input list itself is returned unchanged, nulls
        // included.
        List<SecondaryLink> results = Lists.newArrayList();
        if (CollectionUtils.isEmpty(currentSecondaryLinks)) {
            return secondaryLinksToAdd;
        }
        SecondaryLink currentSecondaryLink;
        SecondaryLink secondaryLinkToAdd;
        boolean isExistingSecondaryLink;
        for (SecondaryLink tempSecondaryLinkToAdd : secondaryLinksToAdd) {
            if (tempSecondaryLinkToAdd == null) {
                continue;
            }
            secondaryLinkToAdd = tempSecondaryLinkToAdd;
            isExistingSecondaryLink = false;
            for (SecondaryLink tempCurrentSecondaryLink : currentSecondaryLinks) {
                if (tempCurrentSecondaryLink == null) {
                    continue;
                }
                currentSecondaryLink = tempCurrentSecondaryLink;

                EqualsBuilder builder = new EqualsBuilder();
                builder.append(currentSecondaryLink.getDefinitionVersion(), secondaryLinkToAdd.getDefinitionVersion());
                builder.append(currentSecondaryLink.getLinkType(), secondaryLinkToAdd.getLinkType());
                builder.append(getSecondaryLinkValuesWithoutDateFields(currentSecondaryLink.getValues()),
                        getSecondaryLinkValuesWithoutDateFields(secondaryLinkToAdd.getValues()));
                // Because runtime classes are compared, an instance of a SecondaryLink subclass
                // never matches a plain SecondaryLink holding the same data.
                builder.append(currentSecondaryLink.getClass(), secondaryLinkToAdd.getClass());
                if (builder.isEquals()) {
                    isExistingSecondaryLink = true;
                    break;
                }

            }
            if (!isExistingSecondaryLink) {
                results.add(secondaryLinkToAdd);
            }
        }
        return results;
    }


    /**
     * @param values
     * @return the values with the date field values removed.
     */
    private Map<String, Object> getSecondaryLinkValuesWithoutDateFields(Map<String, Object> values) {
        Map<String, Object> valuesWithoutDateFields = Maps.newHashMap();
        // A null or empty map is returned as given, so a link with null values never equals one
        // with an empty map.
        if (MapUtils.isEmpty(values)) {
            return values;
        }
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            // Both Joda DateTime and java.util.Date values are removed. For example, {title="X",
            // created=Date} becomes {title="X"}.
            if (!(entry.getValue() instanceof DateTime) && !(entry.getValue() instanceof Date)) {
                valuesWithoutDateFields.put(entry.getKey(), entry.getValue());
            }
        }
        return valuesWithoutDateFields;
    }


    /**
     * find the contact linked to this ticket by login of the current user
     * 
     * @param itemDefinitionVersion
     * @return the aggregate dynamic item which matches the current user, null if none is found.
     */
    private AggregateDynamicItem findContactByCurrentUserLogin(ItemDefinitionVersion itemDefinitionVersion, String userLogin, DependencyFilter filter) {
        // Only item definitions related to the ticket through the TICKET_TO_CONTACT link type are
        // searched. The login is matched against each contact's primary key.
        List<ItemDefinitionVersion> linkedVersions = new ArrayList<ItemDefinitionVersion>();
        Long linkTypeId = _linkTypeHelper.getID(LinkTypeNameEnum.TICKET_TO_CONTACT);
        linkedVersions.addAll(_containerDefinitionService.getRelatedItemDefinitionVersions(itemDefinitionVersion.getId(), linkTypeId));
        return _contactSearchHelper.findContactByPrimaryKey(linkedVersions, userLogin, filter);
    }



    /**
     * "Enabled" means only that a configuration exists. Its conditions are not evaluated here.
     */
    public boolean isAutomaticAssetLinkingConfigurationEnabled(Long ticketDefinitionId) {
        AutomaticAssetLinkingTriggerConfiguration configuration = _linkedAssetHelper.getAutomaticAssetLinkingTriggerConfiguration(ticketDefinitionId);
        if (configuration != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @param itemDefinitionVersion
     * @return true if the current user is a customer for the itemDefinitionVersion container
     */
    private boolean isCurrentUserACustomerForContainerOfItem(ItemDefinitionVersion itemDefinitionVersion) {
        // The user type is looked up per container definition, so it applies to every version of
        // that container.
        Long containerDefinitionId = itemDefinitionVersion.getContainerDefinitionVersion().getDefinition().getId();
        if (UserUtils.getCurrentUserTypeForContainer(containerDefinitionId) != UserType.CUSTOMER) {
            return false;
        }
        return true;
    }


    /**
     * Checks run in this order: AssetCore enabled for the system, then for the workspace, then
     * ticket subtype, customer user, and configuration. The first check that fails returns false,
     * and a null itemVersion also gives false.
     */
    @Override
    public boolean shouldLinkAssetsForCurrentUserWhenCreatingTicket(ItemDefinitionVersion itemVersion) {
        if (!_assetManagementAdministrationService.isAssetCoreEnabledForSystem()) {
            return false;
        }
        if ((itemVersion != null) && (itemVersion.getContainerDefinitionVersion().getIsAssetCoreEnabledForWorkspace())) {
            /* check the idemDefinitionVersion is a ticket */
            if (!itemIsATicket(itemVersion)) {
                return false;
            }
            /* check the current user is a customer */
            if (!isCurrentUserACustomerForContainerOfItem(itemVersion)) {
                return false;
            }
            /* check for configuration */
            if (!isAutomaticAssetLinkingConfigurationEnabled(itemVersion.getDefinition().getId())) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * @param itemVersion
     * @return true if the itemVersion is a ticket.
     */
    private boolean itemIsATicket(ItemDefinitionVersion itemVersion) {
        // Case-sensitive match on the subtype name. A null name gives false.
        return "TICKET".equals(itemVersion.getDefinition().getDefinitionSubtype().getName());
    }

}
