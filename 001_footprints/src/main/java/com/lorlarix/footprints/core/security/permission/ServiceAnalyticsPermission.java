/*
 * Defines the Service Analytics permission tree as enum constants, each with a title, a
 * description and an optional parent. SERVICE_ANALYTICS is the root, SCHEDULE_REPORTS and
 * SHARED_REPORTS_ACCESS sit below it, and creating, editing and deleting shared reports sit below
 * SHARED_REPORTS_ACCESS. Parent authorization permissions are built by stepping one level up this
 * tree while keeping the container definition id.
 */
package com.lorlarix.footprints.core.security.permission;

import com.lorlarix.footprints.core.translation.EnumTranslationId;
import com.lorlarix.footprints.core.translation.MultipleNameTranslatableEnum;

public enum ServiceAnalyticsPermission
    implements Permission, MultipleNameTranslatableEnum {

  /**
   * UNDEFINED uses the no-argument constructor, so its title, description and parent are null.
   */
  @EnumTranslationId("service.analytics.permission.undefined")
  UNDEFINED,
  @EnumTranslationId("service.analytics.permission.service.analytics")
  SERVICE_ANALYTICS(
      "Service Analytics",
      "Access the Service Analytics application."),
  @EnumTranslationId("service.analytics.permission.schedule.reports")
  SCHEDULE_REPORTS(
      "Schedule Reports",
      "Schedule reports.", SERVICE_ANALYTICS),
  /**
   * A parent must be declared above its children, because naming a later constant in an enum
   * constant argument is an illegal forward reference.
   */
  @EnumTranslationId("service.analytics.permission.shared.reports.access")
  SHARED_REPORTS_ACCESS("Access to Shared Reports", "Access (view) shared reports.", SERVICE_ANALYTICS),
  @EnumTranslationId("service.analytics.permission.create.shared.reports")
  CREATE_SHARED_REPORTS(
      "Create",
      "Create shared reports.", SHARED_REPORTS_ACCESS),
  @EnumTranslationId("service.analytics.permission.edit.shared.reports")
  EDIT_SHARED_REPORTS("Edit", "Edit shared reports, including reports created by other users.", SHARED_REPORTS_ACCESS),
  @EnumTranslationId("service.analytics.permission.delete.shared.reports")
  DELETE_SHARED_REPORTS("Delete", "Delete shared reports created by other users.", SHARED_REPORTS_ACCESS);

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
    return PermissionType.SERVICE_ANALYTICS;
  }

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

  @Override
  public String[] getTranslatableAttributeNames() {
    return new String[] {"title", "description"};
  }

  @Override
  public AuthorizationPermission getParentAuthorizationPermission(
      AuthorizationPermission currentAuthorizationPermission) {
    // Steps up from the given authorization's permission rather than from this constant: for
    // CREATE_SHARED_REPORTS it yields SHARED_REPORTS_ACCESS, and for SERVICE_ANALYTICS it passes a
    // null parent.
    Permission parent = currentAuthorizationPermission.getPermission().getParent();
    return new AuthorizationPermission(
        parent, currentAuthorizationPermission.getContainerDefinitionId());
  }

  private ServiceAnalyticsPermission() {}

  private ServiceAnalyticsPermission(String title, String description,
      Permission parent) {
    _title = title;
    _description = description;
    _parent = parent;
  }

  private ServiceAnalyticsPermission(String title, String description) {
    this(title, description, null);
  }

}
