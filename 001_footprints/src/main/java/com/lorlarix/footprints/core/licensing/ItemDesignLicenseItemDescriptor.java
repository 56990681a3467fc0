/*
 * Describes item design license items with a two-level hierarchy of ITEM_DESIGN and its parent
 * type. It counts existing items by normalizing the given subtypes and passing the result to the
 * container definition helper from the Spring context.
 */
package com.lorlarix.footprints.core.licensing;

import com.lorlarix.footprints.core.CoreSpringContext;

import java.util.List;

/**
 * <b>ItemDesignLicenseItemDescriptor</b>.
 */
public class ItemDesignLicenseItemDescriptor extends BaseLicenseItemDescriptor  {

    private final LicenseItemHierarchy _hierarchy = new LicenseItemHierarchy();

    @Override
    public LicenseItemHierarchy getHierarchy() {
        return _hierarchy;
    }

    ItemDesignLicenseItemDescriptor (String itemSubtype, String containerSubtype) {
        // The item-level pair goes in before its parent's pair, matching the order of the
        // constructor arguments.
        _hierarchy.addHierarchyPair(LicenseItemType.ITEM_DESIGN, itemSubtype);
        _hierarchy.addHierarchyPair(LicenseItemType.ITEM_DESIGN.getParent(), containerSubtype);
    }

    @Override
    public long getAmount(List<String> subtypes) {

        LicenseItemHierarchy hierarchy = normalizeHierarchy(subtypes);

        return getContainerDefinitionHelper().getCount(hierarchy);
    }

    /**
     * Gets the container definition helper from the application context.
     */
    ContainerDefinitionHelperDelegate getContainerDefinitionHelper() {
        // The helper is looked up on every call instead of being stored, so each getAmount fetches
        // the bean again.
        return  ((ContainerDefinitionHelperHolder)CoreSpringContext
            .getApplicationContext().getBean(ContainerDefinitionHelperHolder.class)).getService();
    }
}
