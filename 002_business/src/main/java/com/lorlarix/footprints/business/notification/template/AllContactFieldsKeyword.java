/*
 * Resolves a per-item keyword to the field values of each contact linked to the item through the
 * ticket-to-contact link type. Both resolve variants ignore the user and the cache, and delegate
 * to one builder whose HTML flag controls escaping and the line break. The builder uses the item's
 * active definition version to query the links. It then reads each linked contact's fields from
 * that contact's own active definition version and writes a "Label= value" line for each field
 * that has a value. An extra break follows each contact.
 */
package com.lorlarix.footprints.business.notification.template;

import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.core.definition.LinkTypeHelper;
import com.lorlarix.footprints.core.definition.LinkTypeNameEnum;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DynamicItemDependencies;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringEscapeUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("AllContactFieldsKeyword")
public class AllContactFieldsKeyword extends BaseKeyword {
    private static final String LABEL = "All Contact Fields";
    private static final KeywordCategory CATEGORY = KeywordCategory.ALL_ITEM_TYPES;
    private static final String NEW_LINE_HTML = "<br>";
    private static final String NEW_LINE_TEXT = "\n";

    @Autowired
    private ContainerDefinitionService _containerDefinitionService;
    @Autowired
    private ContainerDynamicItemService _containerDynamicItemService;
    @Autowired
    private LinkTypeHelper _linkTypeHelper;

    public AllContactFieldsKeyword() {
        super(LABEL, CATEGORY);
    }

    @Override
    public KeywordValueResolveType getKeywordValueResolveType() {
        // The item is required because the linked contacts are found from the item's id and
        // definition.
        return KeywordValueResolveType.INTERNAL_WITH_DYNAMIC_ITEM;
    }

    @Override
    public String resolveValue(AggregateDynamicItem dynamicItem, ApplicationUser user,
            Map<String, Object> keywordsWorkingCache) {
        NopUtils.unused(user, keywordsWorkingCache);

        return getAllContactFields(dynamicItem, false);
    }

    @Override
    public String resolveValueAsHtml(AggregateDynamicItem dynamicItem, ApplicationUser user,
            Map<String, Object> keywordsWorkingCache) {
        NopUtils.unused(user, keywordsWorkingCache);

        return getAllContactFields(dynamicItem, true);
    }

    private String getAllContactFields(AggregateDynamicItem dynamicItem, boolean isHtml) {
        // The id of the active version of the item's definition is one of the keys for the link
        // query below, together with the item id and the link type id.
        ItemDefinitionVersion itemDefinitionVersion = getActiveItemDefinitionVersion(dynamicItem.getDefinitionId());
        Long linkTypeDefinitionId = _linkTypeHelper.getID(LinkTypeNameEnum.TICKET_TO_CONTACT);

        List<AggregateDynamicItem> linksOfTicketToContact = _containerDynamicItemService
                .findLinkedDynamicItemsByLinkTypeDefinitionId(linkTypeDefinitionId, itemDefinitionVersion.getId(),
                        dynamicItem.getId(), DynamicItemDependencies.NO.getFilter());

        StringBuilder values = new StringBuilder();
        // With no linked contacts the result is "", because nothing is appended.
        if (!linksOfTicketToContact.isEmpty()) {
            for (AggregateDynamicItem linkToContact : linksOfTicketToContact) {
                Map<String, Object> contactValuesByFieldName = linkToContact.getDynamicFieldValuesByFieldName();
                // Field definitions come from the contact's own definition, so the labels and
                // field set can differ from the item's. A contact definition with no ACTIVE
                // version returns null from the lookup, and the call on the next line then fails.
                ItemDefinitionVersion contactDefinitionVersion = getActiveItemDefinitionVersion(linkToContact
                        .getDefinitionId());
                Set<FieldDefinitionVersion> fields = contactDefinitionVersion.findFieldDefinitionVersions();

                // Lines follow the iteration order of the returned Set, so callers should not rely
                // on a fixed field order.
                for (FieldDefinitionVersion fieldDefVersion : fields) {
                    // Fields whose value is missing from the map or null are skipped entirely,
                    // label included. Example: Name "Ann" with Phone null gives "Name= Ann\n" and
                    // then the contact's trailing break, "\n".
                    if (contactValuesByFieldName.get(fieldDefVersion.getInternalName()) != null) {
                        values.append(encode(fieldDefVersion.getExternalName(), isHtml));
                        values.append("= ");
                        values.append(encode(contactValuesByFieldName.get(fieldDefVersion.getInternalName())
                                .toString(), isHtml));
                        if (isHtml) {
                            values.append(NEW_LINE_HTML);
                        } else {
                            values.append(NEW_LINE_TEXT);
                        }
                    }
                }
                // This break ends each contact's block and leaves a blank line between contacts. A
                // contact with no non-null fields contributes only this break.
                if (isHtml) {
                    values.append(NEW_LINE_HTML);
                } else {
                    values.append(NEW_LINE_TEXT);
                }
            }
        }

        return values.toString();
    }

    /**
     * Both the item and each contact are resolved through this method, always asking for the
     * ACTIVE status version of the given definition id.
     */
    private ItemDefinitionVersion getActiveItemDefinitionVersion(long definitionId) {
        return _containerDefinitionService
                .findDefinitionVersionByDefinitionIdAndStatus(definitionId, ItemDefinitionVersion.class,
                        DefinitionVersionStatus.ACTIVE);
    }

    /**
     * HTML output escapes labels and values, for example "&" becomes "&amp;". Plain text is
     * returned as is.
     */
    private static String encode(String value, boolean isHtml) {
        return isHtml ? StringEscapeUtils.escapeHtml4(value) : value;
    }
}
