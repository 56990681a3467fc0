/*
 * Resolves the Global Link notification keyword by listing the items that reach the current item
 * through links of the global link type. After injection, the link helpers are indexed by each
 * direction they support, and each direction may be claimed by only one helper. At resolve time
 * the NODE2_TO_NODE1 helper returns the links. For each link, the code loads the active definition
 * of the linked item's type and then the linked item itself. It writes one line with the type's
 * external name and the item's item-number value. Plain and HTML output differ only in the line
 * ending.
 */
package com.lorlarix.footprints.business.notification.template;

import com.google.common.collect.Maps;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.business.container.dynamicitem.LinkedDynamicItemsHelper;
import com.lorlarix.footprints.core.definition.LinkTypeHelper;
import com.lorlarix.footprints.core.definition.LinkTypeNameEnum;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DynamicItemDependencies;
import com.lorlarix.footprints.core.domain.DynamicItemLink;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.Directionality;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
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
 * Global Link keyword
 *
 */
@Component("GlobalLinkKeyword")
public class GlobalLinkKeyword
        extends BaseKeyword {
    private static final String LABEL = "Global Link";
    private static final KeywordCategory CATEGORY = KeywordCategory.ALL_ITEM_TYPES;

    /**
     * Every LinkedDynamicItemsHelper bean Spring finds; read once by
     * indexLinkedDynamicItemsHelpers to build the direction index.
     */
    @Autowired
    private Collection<LinkedDynamicItemsHelper> _linkedDynamicItemsHelpers;
    @Autowired
    private ContainerDefinitionService _containerDefinitionService;
    @Autowired
    private LinkTypeHelper _linkTypeHelper;
    @Autowired
    private ContainerDynamicItemService _containerDynamicItemService;
    /**
     * Direction-to-helper index filled after injection and read by every resolve call; as an
     * EnumMap it is keyed by Directionality.
     */
    private Map<Directionality, LinkedDynamicItemsHelper> _linkedDynamicItemsHelperByDirection =
            Maps.newEnumMap(Directionality.class);

    public GlobalLinkKeyword() {
        super(LABEL, CATEGORY);
    }

    /**
     * Runs once after injection, so the index is complete before any resolve call. put returns
     * whatever helper was already stored for a direction, so a second helper claiming the same
     * direction makes Validate throw an IllegalArgumentException and bean creation fail.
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
     * HTML form: the same text, but each line ends in <br> instead of a newline.
     */
    @Override
    public String resolveValueAsHtml(AggregateDynamicItem dynamicItem, ApplicationUser user,
                                     Map<String, Object> keywordsWorkingCache) {
        NopUtils.unused(user, keywordsWorkingCache);
        return resolveValue(dynamicItem, true);
    }

    /**
     * Returns an empty string when the item has no global links, because nothing is appended.
     */
    private String resolveValue(AggregateDynamicItem dynamicItem,
                                boolean isHtml) {
        // Resolves the global link type to its id so that findLinks returns only links of that
        // type.
        Long linkTypeDefinitionId = _linkTypeHelper.getID(LinkTypeNameEnum.GLOBAL_LINK);
        // The current item's definition id and item id are the starting point; each returned
        // link's from-item ids then identify the other item.
        LinkedDynamicItemsHelper helper = _linkedDynamicItemsHelperByDirection.get(Directionality.NODE2_TO_NODE1);
        List<DynamicItemLink> dynamicItemLinks = helper.findLinks(dynamicItem.getDefinitionId(), dynamicItem.getId(),
                linkTypeDefinitionId, -1, -1);

        StringBuilder value = new StringBuilder();
        ItemDefinitionVersion linkItem;
        AggregateDynamicItem dynamicItemLink;
        // One output line per link, in the order findLinks returns them.
        for (DynamicItemLink link : dynamicItemLinks) {
            // Look in DB container definition info for the Item type label
            linkItem = _containerDefinitionService
                    .findDefinitionVersionByDefinitionIdAndStatus(link.getFromItemDefinitionId(),
                            ItemDefinitionVersion.class,
                            DefinitionVersionStatus.ACTIVE);
            // Look in DB container dynamic item info for Item number
            dynamicItemLink = _containerDynamicItemService.getById(linkItem.getId(), link.getFromDynamicItemId(),
                    DynamicItemDependencies.NO.getFilter());
            // Example: linked type external name Incident and item number 42 give "This is a
            // GlobalLink to Global Incident 42" followed by a newline, or by <br> in the HTML
            // form.
            value.append("This is a GlobalLink to Global ");
            value.append(linkItem.getExternalName());
            // Starts empty and takes the internal name of the first field with the ITEM_NUMBER
            // role; the break keeps that first match.
            String fieldName = "";
            for (FieldDefinitionVersion field :
                    linkItem.findFieldDefinitionVersions()) {
                if (field.getFieldRole() == FieldRole.ITEM_NUMBER) {
                    fieldName = field.getInternalName();
                    break;
                }
            }
            value.append(" ");
            // Reads the item-number value from the linked item by that field's internal name and
            // renders it with toString.
            value.append(dynamicItemLink.getDynamicFieldValue(fieldName).toString());
            if (isHtml) {
                value.append("<br>");
            } else {
                value.append("\n");
            }
        }
        return value.toString();
    }

}
