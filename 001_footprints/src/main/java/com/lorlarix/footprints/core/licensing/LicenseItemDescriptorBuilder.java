/*
 * Turns a license item type plus loosely typed string arguments into the matching
 * LicenseItemDescriptor. getDescriptor dispatches on the type to one builder method per type. Most
 * of those methods accept either a subtype name, which is used as given, or an all-digit string.
 * An all-digit string is read as a definition version id or a user id and resolved to subtype
 * names through the container definition helper or the user management helper. Both helpers are
 * injected once and shared by all calls, and the definition helper is fetched again from its
 * holder on every lookup.
 */
package com.lorlarix.footprints.core.licensing;

import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionSubtype;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.usermanagement.SystemProfile;
import com.lorlarix.footprints.core.domain.core.LicenseType;

import org.apache.commons.lang3.StringUtils;

/**
 *
 * <p>Builder for LicenseItemDescriptor.</p>
 *
 */
public class LicenseItemDescriptorBuilder {

    /**
     * Supplies the container definition helper service, read through getDefinitionHelper whenever
     * a container or item subtype must be resolved.
     */
    private ContainerDefinitionHelperHolder _containerDefinitionHelperHolder;

    /**
     * Resolves a numeric login argument, taken as a user id, to that user's system profile in
     * getLogin.
     */
    private UserManagementHelper _userManagementHelper;

    protected LicenseItemDescriptorBuilder(ContainerDefinitionHelperHolder containerDefinitionHelperHolder,
                                           UserManagementHelper userManagementHelper) {
        _containerDefinitionHelperHolder = containerDefinitionHelperHolder;
        _userManagementHelper = userManagementHelper;
    }

    /**
     * Each type reads a fixed number of subtypes: none for SYSTEM, MOBILE and MOBILE_USER, one or
     * two for ITEM_DESIGN, two for CONTAINER_TEMPLATE, three for FORM_DESIGN and one for all
     * others. Passing fewer ends in ArrayIndexOutOfBoundsException.
     */
    public LicenseItemDescriptor getDescriptor(LicenseItemType licenseItemType,
                                               String ... subtypes) {
        switch (licenseItemType) {
            case SYSTEM :
                return getSystem();
            case CONTAINER_DESIGN:
                return getContainerDesign(subtypes[0]);
            case ITEM_DESIGN:
                return getItemDesign(subtypes);
            case FORM_DESIGN:
                return getFormDesign(subtypes[0], subtypes[1], subtypes[2]);
            case LICENSE:
                return getLicense(subtypes[0]);
            case SYSTEM_SESSION:
                return getSystemSession(subtypes[0]);
            case LOGIN:
                return getLogin(subtypes[0]);
            case EXTERNAL_ADDRESSBOOK:
                return getExternalAddressBook(subtypes[0]);
            case FIELD_MAPPER:
                return getFieldMapper(subtypes[0]);
            case SERVICE_ANALYITICS:
                return new ServiceAnalyticsLicenseItemDescriptor(subtypes[0]);
            case MOBILE:
                return new MobileLicenseItemDescriptor();
            case MOBILE_USER:
                return new MobileUserLicenseItemDescriptor();
            case CONTAINER_TEMPLATE:
                return getContainerTemplate(subtypes[0], subtypes[1]);
            case USER:
                return getUser(subtypes[0]);
            case CHANGE_APPROVE:
                return new ChangeApproveLicenseItemDescriptor(subtypes[0]);
            case BUSINESS_PROCESS_TEMPLATE:
                return new BusinessProcessTemplateLicenseItemDescriptor(subtypes[0]);
            default:
                // Every current LicenseItemType constant has a case above, so this is reached only
                // by a constant added later without its own case.
                throw new IllegalArgumentException("Not supported type " + licenseItemType);
        }
    }

    public SystemLicenseItemDescriptor getSystem() {
        return new SystemLicenseItemDescriptor();
    }

    public LicenseItemDescriptor getContainerDesign(String container) {
        // isNumeric is false for null, empty, signed or decimal text, which therefore counts as a
        // name. For example, "42" is resolved as container definition version 42, while "Incident"
        // is used as the subtype directly.
        if (StringUtils.isNumeric(container)) {// by Container Definition Version Id
            String containerSubtype = getSubtypeForContainer(container);
            return new ContainerDesignLicenseItemDescriptor(containerSubtype);
        } else { // by subtype name
            return new ContainerDesignLicenseItemDescriptor(container);
        }
    }

    /**
     * An all-digit item is an item definition version id and yields both the item subtype and its
     * parent container subtype, so in that case any second entry is ignored.
     */
    public LicenseItemDescriptor getItemDesign(String ... subtypes) {
        String item = subtypes[0];

        if (StringUtils.isNumeric(item)) {// by Item Definition Version
            String[] subtypesForItem = getSubtypesForItem(item);
            return new ItemDesignLicenseItemDescriptor(subtypesForItem[0], subtypesForItem[1]);
        } else { // by subtype name
            if (subtypes.length < 2) { // the container is not defined
                String[] subtypesForItem = getSubtypesForItemSubtypeName(item);
                return new ItemDesignLicenseItemDescriptor(subtypesForItem[0], subtypesForItem[1]);
            }

            String container = subtypes[1];
            if (StringUtils.isNumeric(container)) {// by Container Definition Version Id
                String containerSubtype = getSubtypeForContainer(container);
                return new ItemDesignLicenseItemDescriptor(item, containerSubtype);
            } else { // by subtype name
                return new ItemDesignLicenseItemDescriptor(item, container);
            }
        }
    }

    /**
     * The item is checked first: when it is an all-digit id, the container subtype comes from the
     * item's parent definition version and the container argument is never read. Only otherwise is
     * an all-digit container resolved.
     */
    public LicenseItemDescriptor getFormDesign(String formSubtype, String item, String container) {
        if (StringUtils.isNumeric(item)) { // by Item Definition Version
            String[] subtypesForItem = getSubtypesForItem(item);
            return new FormDesignLicenseItemDescriptor(formSubtype, subtypesForItem[0], subtypesForItem[1]);
        } else if (StringUtils.isNumeric(container)) {// by Container Definition Version Id
            String containerSubtype = getSubtypeForContainer(container);
            return new FormDesignLicenseItemDescriptor(formSubtype, item, containerSubtype);
        } else { // by subtype name
            return new FormDesignLicenseItemDescriptor(formSubtype, item, container);
        }
    }

    public LicenseItemDescriptor getLicense(String licenseType) {
        String licenseSubtype;

        // An all-digit value is an ordinal of LicenseType, and the subtype becomes that constant's
        // name. Digits beyond the int range make Integer.parseInt throw NumberFormatException.
        if (StringUtils.isNumeric(licenseType)) {
            int licenseTypeId = Integer.parseInt(licenseType);

            LicenseType type = LicenseType.byOrdinal(licenseTypeId);
            licenseSubtype = type.name();
        } else {
            licenseSubtype = licenseType;
        }

        return new LicenseTypeLicenseItemDescriptor(licenseSubtype);
    }

    public LicenseItemDescriptor getSystemSession(String sessionSubtype) {
        return new SystemSessionLicenseItemDescriptor(sessionSubtype);
    }

    public LicenseItemDescriptor getLogin(String loginSubtype) {
        String subtype = loginSubtype;
        // An all-digit value is a user id, and the subtype becomes the name of that profile's
        // licence type, or null when the profile has none. Any other value, including null, is
        // passed on unchanged.
        if (StringUtils.isNumeric(loginSubtype)) {
            Long userId = Long.valueOf(loginSubtype);
            SystemProfile systemProfile = _userManagementHelper.getSystemProfileByUserId(userId);
            if (systemProfile.getLicenceType() != null) {
                subtype = systemProfile.getLicenceType().name();
            } else {
                subtype = null;
            }
        }

        return new LoginLicenseItemDescriptor(subtype);
    }

    public LicenseItemDescriptor getExternalAddressBook(String isExternal) {
        // parseBoolean is true only for "true" in any letter case, so null or any other text falls
        // back to the plain system descriptor.
        boolean external = Boolean.parseBoolean(isExternal);
        if (external) {
            return new ExternalAddressBookLicenseItemDescriptor();
        } else {
            return getSystem();
        }
    }

    public LicenseItemDescriptor getFieldMapper(String isExternal) {
        boolean external = Boolean.parseBoolean(isExternal);
        if (external) {
            return new FieldMapperLicenseItemDescriptor();
        } else {
            return getSystem();
        }
    }

    public LicenseItemDescriptor getContainerTemplate(String operation, String container) {
        String containerSubtype;

        // Null, empty or whitespace-only containers become the ANY wildcard.
        if (StringUtils.isBlank(container)) {
            containerSubtype = LicenseItemHierarchy.ANY;
        } else if (StringUtils.isNumeric(container)) {
            containerSubtype = getSubtypeForContainer(container);
        } else {
            containerSubtype = container;
        }

        return new ContainerTemplateLicenseItemDescriptor(operation, containerSubtype);
    }

    public LicenseItemDescriptor getUser(String container) {
        String containerSubtype;

        // Unlike getContainerTemplate, a blank or null container is not replaced by ANY but passed
        // on as it is.
        if (StringUtils.isNumeric(container)) {
            containerSubtype = getSubtypeForContainer(container);
        } else {
            containerSubtype = container;
        }

        return new UserLicenseItemDescriptor(containerSubtype);
    }

    private String getSubtypeForContainer(String container) {
        Long containerDefinitionVersionId = Long.parseLong(container);
        return getDefinitionHelper().getSubtypeByDefinitionVersionId(containerDefinitionVersionId);
    }

    /**
     * Returns {item subtype name, container subtype name}. The item's own definition subtype gives
     * the first, and its parent definition version gives the second; that parent must be a
     * ContainerDefinitionVersion, or the cast throws ClassCastException.
     */
    private String[] getSubtypesForItem(String item) {
        Long itemDefinitionVersionId = Long.parseLong(item);
        DefinitionVersion itemDefinitionVersion =
                getDefinitionHelper().getDefinitionVersionByDefinitionVersionId(itemDefinitionVersionId);

        String itemSubtype = itemDefinitionVersion.getDefinition().getDefinitionSubtype().getName();
        ContainerDefinitionVersion containerDefinitionVersion =
                (ContainerDefinitionVersion) itemDefinitionVersion.getParentDefinitionVersion();
        String containerSubtype = containerDefinitionVersion.getDefinition().getDefinitionSubtype().getName();

        return new String[] { itemSubtype, containerSubtype };
    }

    private String[] getSubtypesForItemSubtypeName(String itemSubtypeName) {
        DefinitionSubtype itemSubtype = getDefinitionHelper().getDefinitionSubtypeByName(itemSubtypeName);
        DefinitionSubtype containerSubtype = itemSubtype.getParent();
        return new String[] { itemSubtype.getName(), containerSubtype.getName() };
    }

    /**
     * Asks the holder for the service on every call instead of keeping the service in a field.
     */
    private ContainerDefinitionHelperDelegate getDefinitionHelper() {
        return _containerDefinitionHelperHolder.getService();
    }
}
