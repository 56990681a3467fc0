/*
 * Resolves the Is Master notification keyword to one sentence when the current item has at least
 * one master-to-subtask link in the NODE1_TO_NODE2 direction, and to an empty string otherwise.
 * After injection, the link helpers are indexed by supported direction, and each direction may be
 * claimed by only one helper. The sentence names the external name of the current item's own
 * active type definition, not that of any linked item. Plain and HTML output differ only in the
 * line ending.
 */
package com.lorlarix.footprints.business.notification.template;

import com.google.common.collect.Maps;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.dynamicitem.LinkedDynamicItemsHelper;
import com.lorlarix.footprints.core.definition.LinkTypeHelper;
import com.lorlarix.footprints.core.definition.LinkTypeNameEnum;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DynamicItemLink;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.Directionality;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Is Master keyword
 *
 */
@Component("IsMasterKeyword")
public class IsMasterKeyword
        extends BaseKeyword {
    private static final String LABEL = "Is Master";
    private static final KeywordCategory CATEGORY = KeywordCategory.ALL_ITEM_TYPES;

    /**
     * All LinkedDynamicItemsHelper beans, read once at startup to fill the direction index below.
     */
    @Autowired
    private Collection<LinkedDynamicItemsHelper> _linkedDynamicItemsHelpers;
    @Autowired
    private ContainerDefinitionService _containerDefinitionService;
    @Autowired
    private LinkTypeHelper _linkTypeHelper;
    /**
     * EnumMap from direction to the single helper that supports it; filled by
     * indexLinkedDynamicItemsHelpers and read by each resolve call.
     */
    private Map<Directionality, LinkedDynamicItemsHelper> _linkedDynamicItemsHelperByDirection =
            Maps.newEnumMap(Directionality.class);

    public IsMasterKeyword() {
        super(LABEL, CATEGORY);
    }

    /**
     * Runs once after injection. If a second helper claims a direction already in the map, put
     * returns the earlier helper and Validate throws an IllegalArgumentException, which stops bean
     * creation.
     */
    @PostConstruct
    protected void indexLinkedDynamicItemsHelpers() {
        for (LinkedDynamicItemsHelper linkedDynamicItemsHelper : _linkedDynamicItemsHelpers) {
            for (Directionality direction : linkedDynamicItemsHelper.getSupportedDirections()) {
                LinkedDynamicItemsHelper result =
                        _linkedDynamicItemsHelperByDirection.put(direction, linkedDynamicItemsHelper);
                Validate.isTrue(result == null, "There is not unique key " + direction + " in some of " +
                        LinkedDynamicItemsHelper.class.getSimpleName() + " implementations");
            }
        }
    }

    @Override
    public KeywordValueResolveType getKeywordValueResolveType() {
        return KeywordValueResolveType.INTERNAL_WITH_DYNAMIC_ITEM;
    }

    @Override
    public String resolveValue(AggregateDynamicItem dynamicItem, ApplicationUser user,
                               Map<String, Object> keywordsWorkingCache) {
        NopUtils.unused(user, keywordsWorkingCache);
        // Retrieve links
        return resolveValue(dynamicItem, false);
    }

    /**
     * HTML form: the same sentence, ending in <br> instead of a newline.
     */
    @Override
    public String resolveValueAsHtml(AggregateDynamicItem dynamicItem, ApplicationUser user,
                                     Map<String, Object> keywordsWorkingCache) {
        NopUtils.unused(user, keywordsWorkingCache);
        return resolveValue(dynamicItem, true);
    }

    private String resolveValue(AggregateDynamicItem dynamicItem, boolean isHtml) {
        // Same link type as IsSubtaskKeyword, but queried in the opposite direction constant
        // (NODE1_TO_NODE2 here, NODE2_TO_NODE1 there).
        Long linkTypeDefinitionId = _linkTypeHelper.getID(LinkTypeNameEnum.MASTER_TO_SUBTASK);
        LinkedDynamicItemsHelper helper = _linkedDynamicItemsHelperByDirection.get(Directionality.NODE1_TO_NODE2);
        // Only whether links exist is used below; the link contents are never read.
        List<DynamicItemLink> dynamicItemLinks = helper.findLinks(dynamicItem.getDefinitionId(), dynamicItem.getId(),
                linkTypeDefinitionId, -1, -1);

        ItemDefinitionVersion linkItem;
        StringBuilder value = new StringBuilder();
        // With zero links the builder stays empty and "" is returned; with two or more links the
        // sentence is still written only once.
        if (dynamicItemLinks.size() > 0) {
            // Look in DB container definition info for the Item type label
            linkItem = _containerDefinitionService
                    .findDefinitionVersionByDefinitionIdAndStatus(dynamicItem.getDefinitionId(),
                            ItemDefinitionVersion.class,
                            DefinitionVersionStatus.ACTIVE);
            // Example: for an item whose type is named Incident, the plain result is "This is a
            // Master Incident with Subtasks." followed by a newline.
            value.append("This is a Master ");
            value.append(linkItem.getExternalName());
            value.append(" with Subtasks.");
            if (isHtml) {
                value.append("<br>");
            } else {
                value.append("\n");
            }
        }
        return value.toString();
    }

}
