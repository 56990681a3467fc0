package com.lorlarix.footprints.core.licensing;

import com.lorlarix.footprints.core.CoreSpringContext;

import java.util.List;

/**
 * <b>FormDesignLicenseItemDescriptor<b><br>
 * Is a specific implementation of LicenseItemDescriptor that is able
 * to count form designs through the container definition helper.
 */
public class FormDesignLicenseItemDescriptor extends BaseLicenseItemDescriptor  {

    // region Fields

    private final LicenseItemHierarchy _hierarchy = new LicenseItemHierarchy();

    // endregion Fields

    // region Constructors

    FormDesignLicenseItemDescriptor (String formSubtype, String templateSubtype, String containerSubtype) {
        // Levels are added leaf first: form design, then its parent with templateSubtype, then the
        // grandparent with containerSubtype.
        _hierarchy.addHierarchyPair(LicenseItemType.FORM_DESIGN, formSubtype);
        _hierarchy.addHierarchyPair(LicenseItemType.FORM_DESIGN.getParent(), templateSubtype);
        _hierarchy.addHierarchyPair(LicenseItemType.FORM_DESIGN.getParent().getParent(), containerSubtype);
    }

     // endregion Constructors

    // region Public Methods

    @Override
    public LicenseItemHierarchy getHierarchy() {
        return _hierarchy;
    }

    /**
     * Gets amount of items described by the hierarchy normalized from the given subtypes.
     */
    @Override
    public long getAmount(List<String> subtypes) {

        // Counts through the container definition helper, using the hierarchy normalized from the
        // given subtypes rather than this descriptor's own hierarchy.
        LicenseItemHierarchy hierarchy = normalizeHierarchy(subtypes);

        return getContainerDefinitionHelper().getCount(hierarchy);
    }


    // endregion Public Methods

    // region Inner Methods

    /**
     * Gets the container definition helper from the application context.
     */
    ContainerDefinitionHelperDelegate getContainerDefinitionHelper() {
        // Looked up on every call, so it needs the Spring context and a
        // ContainerDefinitionHelperHolder bean each time.
        return  ((ContainerDefinitionHelperHolder)CoreSpringContext
            .getApplicationContext().getBean(ContainerDefinitionHelperHolder.class)).getService();
    }

    // endregion Inner Methods
}
