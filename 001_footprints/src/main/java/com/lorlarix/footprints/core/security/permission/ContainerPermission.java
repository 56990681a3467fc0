/*
 * Enumerates the container-level permissions, all typed CONTAINER_COMMON and each carrying a
 * translation id for MultipleNameTranslatableEnum. ADD_AGENTS and EDIT_AGENTS name ADMINISTRATION
 * as their parent, and UNDEFINED has no title, description or parent.
 * getParentAuthorizationPermission walks one step up that hierarchy within the same container.
 * getTimeTrackingPermissions groups the three time-tracking constants.
 */
package com.lorlarix.footprints.core.security.permission;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.core.translation.EnumTranslationId;
import com.lorlarix.footprints.core.translation.MultipleNameTranslatableEnum;

import java.util.List;

public enum ContainerPermission
        implements Permission, MultipleNameTranslatableEnum {
    /**
     * Built by the no-argument constructor, so its title, description and parent stay null.
     */
    @EnumTranslationId("container.permission.undefined")
    UNDEFINED,

    @EnumTranslationId("container.permission.administration")
    ADMINISTRATION("Administration", "Gives administrative rights to this container."),

    /**
     * Naming ADMINISTRATION as parent places agent management under administration in the
     * hierarchy.
     */
    @EnumTranslationId("container.permission.add.agents")
    ADD_AGENTS("Add Agents", "Add Agents to this container", ADMINISTRATION),

    @EnumTranslationId("container.permission.edit.agents")
    EDIT_AGENTS("Edit Agents", "Edit agents in this container", ADMINISTRATION),

    @EnumTranslationId("container.permission.view.uncategorized.records")
    VIEW_UNCATEGORIZED_RECORDS("View uncategorized records", "View items that are not associated with any category, " +
            "or are associated with a category that no longer exists. The \"Category permissions\" tab will grant " +
            "access to records in specific categories."),

    @EnumTranslationId("container.permission.time.tracking.see.all.users.info")
    TIME_TRACKING_SEE_ALL_USERS_INFO("View Time Tracking information for other Users", "View Time Tracking " +
            "information entered from other Users' activities."),
    @EnumTranslationId("container.permission.time.tracking.see.rate.and.cost.info")
    TIME_TRACKING_SEE_RATE_AND_COST_INFO("View Billing Rate and Cost information",
            "View the Billing Rate, Cost, and Total Cost information."),
    @EnumTranslationId("container.permission.time.tracking.edit.summary")
    TIME_TRACKING_EDIT_SUMMARY("Edit Existing Time Tracking Entries", "Edit any of the cells in the time tracking" +
            " summary table.");

    private String _title;
    private String _description;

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
        return PermissionType.CONTAINER_COMMON;
    }

    @Override
    public PermissionType[] getBusinessPermissionTypes() {
        return new PermissionType[0];
    }

    /**
     * Both id and name come from the constant's name, for example "ADD_AGENTS".
     */
    @Override
    public Object getId() {
        return name();
    }

    @Override
    public String getName() {
        return name();
    }

    /**
     * Names the attributes translated through the enum's translation id; they correspond to the
     * title and description fields.
     */
    @Override
    public String[] getTranslatableAttributeNames() {
        return new String[]{"title", "description"};
    }

    /**
     * Uses the parent of the argument's permission, not of this constant, and keeps the argument's
     * container definition id. For example, EDIT_AGENTS in container 12 yields ADMINISTRATION in
     * container 12. A permission without a parent yields an instance wrapping a null permission,
     * not null.
     */
    @Override
    public AuthorizationPermission getParentAuthorizationPermission(
            AuthorizationPermission currentAuthorizationPermission) {
        Permission parent = currentAuthorizationPermission.getPermission().getParent();
        return new AuthorizationPermission(parent, currentAuthorizationPermission.getContainerDefinitionId());
    }

    ContainerPermission() {
    }

    ContainerPermission(String title, String description) {
        this(title, description, null);
    }

    ContainerPermission(String title, String description, Permission parent) {
        _title = title;
        _description = description;
        _parent = parent;
    }

    /**
     * Builds a new mutable list on each call, so callers may change it without affecting one
     * another.
     */
    public static List<ContainerPermission> getTimeTrackingPermissions() {
        return Lists.newArrayList(TIME_TRACKING_SEE_ALL_USERS_INFO, TIME_TRACKING_SEE_RATE_AND_COST_INFO, TIME_TRACKING_EDIT_SUMMARY);
    }
}
