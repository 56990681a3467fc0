/*
 * Resolves the Is Subtask notification keyword by listing the items at the other end of
 * master-to-subtask links read in the NODE2_TO_NODE1 direction. After injection, the link helpers
 * are indexed by each direction they support, with one helper allowed per direction. For each
 * link, the code loads the active definition of the linked item's type, then the linked item. It
 * writes the type's external name and, when that type has an item-number field, the linked item's
 * number and a line ending. Plain and HTML output differ only in that ending.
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
 * Is Subtask keyword
 *
 */
@Component("IsSubtaskKeyword")
public class IsSubtaskKeyword
        extends BaseKeyword {
    private static final String LABEL = "Is Subtask";
    private static final KeywordCategory CATEGORY = KeywordCategory.ALL_ITEM_TYPES;

    /**
     * Every LinkedDynamicItemsHelper bean, consulted only by indexLinkedDynamicItemsHelpers.
     */
    @Autowired
    private Collection<LinkedDynamicItemsHelper> _linkedDynamicItemsHelpers;
    @Autowired
    private ContainerDefinitionService _containerDefinitionService;
    @Autowired
    private ContainerDynamicItemService _containerDynamicItemService;
    @Autowired
    private LinkTypeHelper _linkTypeHelper;
    /**
     * EnumMap from Directionality to its one helper, built at startup and read by resolveValue.
     */
    private Map<Directionality, LinkedDynamicItemsHelper> _linkedDynamicItemsHelperByDirection =
            Maps.newEnumMap(Directionality.class);

    public IsSubtaskKeyword() {
        super(LABEL, CATEGORY);
    }

    /**
     * Runs once after injection. A duplicate direction makes put return the previously stored
     * helper, so Validate throws an IllegalArgumentException and the bean is not created.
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
     * HTML form: each completed line ends in <br> rather than a newline.
     */
    @Override
    public String resolveValueAsHtml(AggregateDynamicItem dynamicItem, ApplicationUser user,
                                     Map<String, Object> keywordsWorkingCache) {
        NopUtils.unused(user, keywordsWorkingCache);
        return resolveValue(dynamicItem, true);
    }

    private String resolveValue(AggregateDynamicItem dynamicItem, boolean isHtml) {
        // Restricts findLinks to master-to-subtask links; IsMasterKeyword reads the same type with
        // NODE1_TO_NODE2.
        Long linkTypeDefinitionId = _linkTypeHelper.getID(LinkTypeNameEnum.MASTER_TO_SUBTASK);
        LinkedDynamicItemsHelper helper = _linkedDynamicItemsHelperByDirection.get(Directionality.NODE2_TO_NODE1);
        List<DynamicItemLink> dynamicItemLinks = helper.findLinks(dynamicItem.getDefinitionId(), dynamicItem.getId(),
                linkTypeDefinitionId, -1, -1);

        // Stays empty, and the result is "", when findLinks returns no links.
        StringBuilder value = new StringBuilder();
        ItemDefinitionVersion linkItem;
        AggregateDynamicItem dynamicItemLink;
        // Each link adds its own text, in the order findLinks returns the links.
        for (DynamicItemLink link : dynamicItemLinks) {
            // Look in DB container definition info for the Item type label
            linkItem = _containerDefinitionService
                    .findDefinitionVersionByDefinitionIdAndStatus(link.getFromItemDefinitionId(),
                            ItemDefinitionVersion.class,
                            DefinitionVersionStatus.ACTIVE);
            // Look in DB container dynamic item info for Item number
            dynamicItemLink = _containerDynamicItemService.getById(linkItem.getId(), link.getFromDynamicItemId(),
                    DynamicItemDependencies.NO.getFilter());
            // Example: a linked type named Incident whose item number is 17 gives "This is a
            // Subtask to Master Incident 17<br>" in the HTML form.
            value.append("This is a Subtask to Master ");
            value.append(linkItem.getExternalName());
            // Lets the definition find the field with the ITEM_NUMBER role, instead of scanning
            // the fields here.
            FieldDefinitionVersion itemNumberFieldDefinitionVersion =
                    linkItem.findFieldByFieldRole(FieldRole.ITEM_NUMBER);
            // When the type has no such field, nothing after the type name is appended for this
            // link, not even the line ending.
            if (itemNumberFieldDefinitionVersion != null) {
                String fieldName = itemNumberFieldDefinitionVersion.getInternalName();
                value.append(" ");
                // Looks up the linked item's value by the field's internal name and turns it into
                // text.
                Object fieldValue = dynamicItemLink.getDynamicFieldValue(fieldName).toString();
                value.append(fieldValue.toString());
                if (isHtml) {
                    value.append("<br>");
                } else {
                    value.append("\n");
                }
            }
        }
        return value.toString();
    }

}
