package com.lorlarix.footprints.business.container.link;

import com.lorlarix.footprints.core.definition.LinkTypeNameEnum;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DynamicItemDependencies;
import com.lorlarix.footprints.core.domain.DynamicItemLink;
import com.lorlarix.footprints.core.domain.business.GlobalItemField;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinkTypeDefinitionVersion;

import org.springframework.stereotype.Component;

/**
 * Validates that for a global link exactly one of the linked items is global.
 *
 */
@Component
public class GlobalTicketValidator extends BasicLinkValidator {

    /** Order. */
    private static final int ORDER = 10;

    @Override
    public void validate(DynamicItemLink link) {

    	// Only GLOBAL_LINK types are checked; other link types pass untouched.
    	if (isProperLinkType(link)){
    	    ItemDefinitionVersion fromItemVersion = getItemVersion(link.getFromItemDefinitionId());
    	    ItemDefinitionVersion toItemVersion = getItemVersion(link.getToItemDefinitionId());
    	    // Both items are loaded, and a missing one throws NullPointerException from
    	    // getDynamicItem.
    	    AggregateDynamicItem fromItem = getDynamicItem(fromItemVersion, link.getFromDynamicItemId(), DynamicItemDependencies.NO.getFilter());
    	    AggregateDynamicItem toItem = getDynamicItem(toItemVersion, link.getToDynamicItemId(), DynamicItemDependencies.NO.getFilter());

    	    boolean globalFrom = GlobalItemField.isItemGlobal(fromItem, fromItemVersion);
    	    boolean globalTo = GlobalItemField.isItemGlobal(toItem, toItemVersion);

    	    // XOR passes only when exactly one side is global. For example, true ^ false passes,
    	    // while true ^ true or false ^ false fails with REQUIRED_ONE_AS_GLOBAL.
    	    isTrue(globalFrom ^ globalTo, ValidationErrorCode.REQUIRED_ONE_AS_GLOBAL);
        }
    }

    @Override
    public boolean isForDefinitionsOnly() {
        return false;
    }

    @Override
    public int getOrder() {
        return ORDER;
    }

    /**
     * Exactly one dynamic item of the link must be newly created (with null id). If both linked items have the same
     * global state, the global field of the newly created item is inverted.
     *
     * @param addedItem
     *            the newly created item
     * @param link
     *            the link to be created.
     */
    public void setRequiredGlobalValue(AggregateDynamicItem addedItem, DynamicItemLink link){

    	// The type is checked before any lookup, so for other link types addedItem is never
    	// changed.
    	if (isProperLinkType(link)){
    	    boolean modifyFrom = false;
    	    ItemDefinitionVersion toItemVersion = getItemVersion(link.getToItemDefinitionId());
    	    Long toDynamicItemId = link.getToDynamicItemId();
    	    ItemDefinitionVersion fromItemVersion = getItemVersion(link.getFromItemDefinitionId());
    	    Long fromDynamicItemId = link.getFromDynamicItemId();
            // XOR on the null checks: exactly one id must be null. Both null or both set throws
            // IllegalArgumentException.
            if (!((toDynamicItemId == null) ^ (fromDynamicItemId == null))) {
                throw new IllegalArgumentException("One dynamic item should be newly created (with null id).");
            }

    	    AggregateDynamicItem toItem;
    	    if (toDynamicItemId == null) {
    	        toItem = addedItem; // The target of the link is the newly created item.
    	    } else {
    	        toItem = getDynamicItem(toItemVersion, toDynamicItemId, DynamicItemDependencies.NO.getFilter());
    	    }

    	    AggregateDynamicItem fromItem;
    	    if (fromDynamicItemId == null) {
                fromItem = addedItem; // The source of the link is the newly created item.
                // The flag records which side is the new item, so the global field is taken from
                // that side's definition.
                modifyFrom = true;
    	    } else {
                fromItem = getDynamicItem(fromItemVersion, fromDynamicItemId, DynamicItemDependencies.NO.getFilter());
    	    }

            boolean globalFrom = GlobalItemField.isItemGlobal(fromItem, fromItemVersion);
    	    boolean globalTo = GlobalItemField.isItemGlobal(toItem, toItemVersion);

    	    // The value changes only when both sides share the same global state. Inverting the
    	    // new item's flag leaves exactly one global, e.g. both false sets the new item to
    	    // true.
    	    if (!(globalFrom ^ globalTo)){
                // Find field name
                String internalName;
                Object value;
                if (modifyFrom) {
                    // The field name comes from the new item's own definition version, because
                    // global field names can differ per definition.
                    internalName = GlobalItemField.getGlobalFieldInternalName(fromItemVersion);
                    value = GlobalItemField.getValue(!globalFrom);
                } else {
                    internalName = GlobalItemField.getGlobalFieldInternalName(toItemVersion);
                    value = GlobalItemField.getValue(!globalTo);
                }

    	        // Change val
    	        addedItem.setDynamicFieldValue(internalName, value);
    	    }
    	}
    }

    /**
     * A link type counts as global when its internal name matches GLOBAL_LINK.
     */
    private boolean isProperLinkType(DynamicItemLink link){
		LinkTypeDefinitionVersion linkType = getLinkType(link.getLinkTypeId());
    	return properLinkType(linkType, LinkTypeNameEnum.GLOBAL_LINK);
    }
}
