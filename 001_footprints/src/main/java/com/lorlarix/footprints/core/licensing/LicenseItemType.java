/*
 * Lists the kinds of licensed items. Each constant has a display name, which getName and toString
 * return and getByName matches, and an optional parent type. Item-Design, Container-Template and
 * User sit under Container-Design, Form-Design under Item-Design, and Mobile-user under Mobile.
 */
package com.lorlarix.footprints.core.licensing;

/**
 * <p>
 * Types of a license item.
 * </p>
 * 
 */
public enum LicenseItemType {
    /**
     * A parent is named by its qualified constant, which is only set if that constant is declared
     * earlier. Naming a later one would leave the parent null.
     */
    SYSTEM("System"), CONTAINER_DESIGN("Container-Design"), ITEM_DESIGN(
	    "Item-Design", LicenseItemType.CONTAINER_DESIGN), FORM_DESIGN(
	    "Form-Design", LicenseItemType.ITEM_DESIGN), LICENSE("License"), SYSTEM_SESSION(
	    "System-Session"), LOGIN("Login"), EXTERNAL_ADDRESSBOOK(
	    "External-AB"), FIELD_MAPPER("Field-Mapper"), SERVICE_ANALYITICS(
	    "Service-Analytics"), MOBILE("Mobile"), MOBILE_USER("Mobile-user",
	    LicenseItemType.MOBILE), CONTAINER_TEMPLATE("Container-Template",
	    LicenseItemType.CONTAINER_DESIGN), USER("User",
	    LicenseItemType.CONTAINER_DESIGN), CHANGE_APPROVE("Change-Approve"),
    BUSINESS_PROCESS_TEMPLATE("Business-Process-Template");

    private final String _name;
    private final LicenseItemType _parent;

    public String getName() {
        return _name;
    }

    public LicenseItemType getParent() {
        return _parent;
    }

    private LicenseItemType(final String name) {
        _name = name;
        _parent = null;
    }

    private LicenseItemType(final String name, final LicenseItemType parent) {
        _name = name;
        _parent = parent;
    }

    /**
     * Matches the display name exactly and case-sensitively, so "Item-Design" gives ITEM_DESIGN
     * but "ITEM_DESIGN" throws IllegalArgumentException.
     */
    public static LicenseItemType getByName(String name) {
        for (LicenseItemType type : values()) {
            if (type.getName().equals(name))
                return type;
        }

        throw new IllegalArgumentException(
                "LicenseItemType with name '" + name + "' is not found.");
    }

    @Override
    public String toString() {
        return _name;
    }
}
