/*
 * Resolves the "Linked CI" keyword by listing the items linked to a dynamic item through the
 * TICKET_TO_CI link type, one entry per link, as plain text or escaped HTML. At startup the
 * injected LinkedDynamicItemsHelper beans are indexed by the directions they support. Resolution
 * then uses the helper for NODE1_TO_NODE2 and loads each linked item and its active definition
 * version. For each link it writes the item's name value, the definition's external name and the
 * item-number value.
 */
package com.lorlarix.footprints.business.notification.template;

import com.google.common.collect.Maps;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.business.container.dynamicitem.LinkedDynamicItemsHelper;
import com.lorlarix.footprints.business.notification.NotificationEmailHelper;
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
import java.util.Set;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("LinkedCIKeyword")
public class LinkedCIKeyword extends BaseKeyword {

    private static final String LABEL = "Linked CI";
    private static final KeywordCategory CATEGORY = KeywordCategory.ALL_ITEM_TYPES;

    /**
     * All LinkedDynamicItemsHelper beans in the context; they are read only once, in
     * indexLinkedDynamicItemsHelpers.
     */
    @Autowired
    private Collection<LinkedDynamicItemsHelper> _linkedDynamicItemsHelpers;

    @Autowired
    private ContainerDefinitionService _containerDefinitionService;

    @Autowired
    private ContainerDynamicItemService _containerDynamicItemService;

    @Autowired
    private LinkTypeHelper _linkTypeHelper;

    @Autowired
    private NotificationEmailHelper _notificationEmailHelper;

    /**
     * Direction-to-helper index filled by indexLinkedDynamicItemsHelpers; each direction maps to
     * at most one helper.
     */
    private Map<Directionality, LinkedDynamicItemsHelper> _linkedDynamicItemsHelperByDirection = Maps.newEnumMap(Directionality.class);

    public LinkedCIKeyword() {
        super(LABEL, CATEGORY);
    }

    /**
     * Runs after injection. Map.put returns the previous mapping, so a non-null result means two
     * helpers declared the same direction. Validate.isTrue then throws IllegalArgumentException,
     * which stops this bean from initialising.
     */
    @PostConstruct
    protected void indexLinkedDynamicItemsHelpers() {
        for (LinkedDynamicItemsHelper linkedDynamicItemsHelper : _linkedDynamicItemsHelpers) {
            for (Directionality direction : linkedDynamicItemsHelper.getSupportedDirections()) {
                LinkedDynamicItemsHelper result = _linkedDynamicItemsHelperByDirection.put(direction, linkedDynamicItemsHelper);
                Validate.isTrue(result == null, "There is not unique key " + direction + " in some of " + LinkedDynamicItemsHelper.class.getSimpleName()
                        + " implementations");
            }
        }
    }

    @Override
    public KeywordValueResolveType getKeywordValueResolveType() {
        return KeywordValueResolveType.INTERNAL_WITH_DYNAMIC_ITEM;
    }

    /**
     * Passes false to the private resolveValue, so entries use the plain line break and no
     * escaping.
     */
    @Override
    public String resolveValue(AggregateDynamicItem aggregateDynamicItem, ApplicationUser notificationRecipientUser, Map<String, Object> keywordsWorkingCache) {
        NopUtils.unused(notificationRecipientUser, keywordsWorkingCache);
        return resolveValue(aggregateDynamicItem, false);
    }

    /**
     * Passes true to the private resolveValue, which switches to the HTML line break and escapes
     * each written value.
     */
    @Override
    public String resolveValueAsHtml(final AggregateDynamicItem aggregateDynamicItem, ApplicationUser notificationRecipientUser, Map<String, Object> keywordsWorkingCache) {
        NopUtils.unused(notificationRecipientUser, keywordsWorkingCache);
        return resolveValue(aggregateDynamicItem, true);
    }

    /**
     * Requires a helper registered for NODE1_TO_NODE2; otherwise helper is null and the findLinks
     * call fails. With no links the result is an empty string.
     */
    private String resolveValue(final AggregateDynamicItem aggregateDynamicItem, boolean isHtml) {
        Long linkTypeDefinitionId = _linkTypeHelper.getID(LinkTypeNameEnum.TICKET_TO_CI);
        String newLine = _notificationEmailHelper.getNewLine(isHtml);
        LinkedDynamicItemsHelper helper = _linkedDynamicItemsHelperByDirection.get(Directionality.NODE1_TO_NODE2);
        List<DynamicItemLink> dynamicItemLinks = helper.findLinks(aggregateDynamicItem.getDefinitionId(), aggregateDynamicItem.getId(), linkTypeDefinitionId, -1, -1);
        StringBuilder value = new StringBuilder();
        for (DynamicItemLink link : dynamicItemLinks) {
            // The link's target definition id is resolved to its ACTIVE version. Its id is needed
            // to load the target item, and its field definitions name the NAME and ITEM_NUMBER
            // fields.
            ItemDefinitionVersion linkItem = _containerDefinitionService
                    .findDefinitionVersionByDefinitionIdAndStatus(link.getToItemDefinitionId(), ItemDefinitionVersion.class, DefinitionVersionStatus.ACTIVE);
            // Loads the target item with the NO dependencies filter; only its own field values are
            // read below.
            AggregateDynamicItem dynamicItemLink = _containerDynamicItemService.getById(linkItem.getId(), link.getToDynamicItemId(), DynamicItemDependencies.NO.getFilter());
            String fieldName = "";
            String numberFieldName = "";
            fieldName = getFieldNameByFieldRole(FieldRole.NAME, linkItem.findFieldDefinitionVersions());
            numberFieldName = getFieldNameByFieldRole(FieldRole.ITEM_NUMBER, linkItem.findFieldDefinitionVersions());
            // The line break precedes every entry, so a non-empty result starts with one. For
            // example, a linked item named "Server A" with external name "Computer" and number 42
            // adds the break followed by "Server A Computer 42".
            value.append(newLine);
            // When no field has the role, that part is left out, but the external name and its
            // trailing space are still written.
            if (fieldName != null)
                value.append(escapeIfHtml(dynamicItemLink.getDynamicFieldValue(fieldName).toString(), isHtml)).append(" ");
            value.append(escapeIfHtml(linkItem.getExternalName(), isHtml)).append(" ");
            if (numberFieldName != null)
                value.append(escapeIfHtml(dynamicItemLink.getDynamicFieldValue(numberFieldName).toString(), isHtml));
        }
        return value.toString();
    }

    /**
     * Applies escapeHtml4 only for the HTML form; plain text passes through untouched.
     */
    private static String escapeIfHtml(String text, boolean isHtml) {
        return isHtml ? StringEscapeUtils.escapeHtml4(text) : text;
    }

    /**
     * Returns the internal name of the first field, in the set's iteration order, whose role
     * equals fieldRole. Fields with no role are skipped, and null means no match.
     */
    private String getFieldNameByFieldRole(FieldRole fieldRole, Set<FieldDefinitionVersion> findFieldDefinitionVersions) {
        for (FieldDefinitionVersion field : findFieldDefinitionVersions) {
            FieldRole role = field.getFieldRole();
            if (role != null && role.equals(fieldRole))
                return field.getInternalName();
        }
        return null;
    }

}
