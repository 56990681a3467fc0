/*
 * Enumerates the item scopes a business permission can cover: all, team-assigned, assigned,
 * linked, organizational unit, submitted, pending approval and global items. Each constant has a
 * translation id, title and description. All constants report type TICKET and expose their
 * constant name as both id and name for translation. None has a parent, so
 * getParentAuthorizationPermission returns null.
 */
package com.lorlarix.footprints.core.security.permission;

import com.lorlarix.footprints.core.translation.EnumTranslationId;
import com.lorlarix.footprints.core.translation.MultipleNameTranslatableEnum;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

public enum ItemBusinessPermission
        implements Permission, MultipleNameTranslatableEnum {
    @EnumTranslationId("item.business.permission.all")
    ALL("All", "All Items"),

    @EnumTranslationId("item.business.permission.assigned.to.team")
    ASSIGNED_TO_TEAM("Assigned to Team's Items", "Items assigned to user or user's team/organization"),

    @EnumTranslationId("item.business.permission.assigned")
    ASSIGNED("Assigned Items", "Items assigned to user"),

    @EnumTranslationId("item.business.permission.linked")
    LINKED("Linked to user", "Linked to user's contact"),

    @EnumTranslationId("item.business.permission.orgunit")
    ORGUNIT("Organizational Unit", "Items that share the same Organizational Unit as defined in the user’s contact " +
            "record"),

    @EnumTranslationId("item.business.permission.submitted")
    SUBMITTED("Submitted Items", "Items submitted by user"),

    @EnumTranslationId("item.business.permission.approved")
    APPROVED("Pending approval by user",
            "Users can see records that are in a Workflow state for which they are an approver"),

    @EnumTranslationId("item.business.permission.global")
    GLOBAL("Global items", "All global items");

    private String _title;
    private String _description;

    /**
     * No constructor here assigns the parent, so it stays null for every constant.
     */
    private Permission _parent;

    @Override
    public String getTitle() {
        return _title;
    }

    @Override
    public String getDescription() {
        return _description;
    }

    @Override
    public Permission getParent() {
        return _parent;
    }

    @Override
    public PermissionType getType() {
        return PermissionType.TICKET;
    }

    /**
     * Returns an empty array on each call, so these scopes name no further business permission
     * types.
     */
    @Override
    public PermissionType[] getBusinessPermissionTypes() {
        return new PermissionType[0];
    }

    @Override
    public Object getId() {
        return name();
    }

    @Override
    public String getName() {
        return name();
    }

    /**
     * Names the translatable attributes, which correspond to the title and description fields.
     */
    @Override
    public String[] getTranslatableAttributeNames() {
        return new String[]{"title", "description"};
    }

    @Override
    public AuthorizationPermission getParentAuthorizationPermission(
            AuthorizationPermission currentAuthorizationPermission) {
        NopUtils.unused(currentAuthorizationPermission);
        return null;
    }

    ItemBusinessPermission() {
    }

    ItemBusinessPermission(String title, String description) {
        _title = title;
        _description = description;
    }

}
