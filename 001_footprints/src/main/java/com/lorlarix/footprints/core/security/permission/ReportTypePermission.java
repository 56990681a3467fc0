/*
 * Report type permissions VIEW and MANAGE, both typed REPORT_TYPE with SERVICE_ANALYTICS as parent
 * and no business types.
 */
package com.lorlarix.footprints.core.security.permission;

public enum ReportTypePermission
    implements Permission {


  VIEW(
      "View",
      "Allowed view"),
  MANAGE(
      "Manage",
      "Allowed manage");

  private String _title;
  private String _description;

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
    return ServiceAnalyticsPermission.SERVICE_ANALYTICS;
  }

  @Override
  public PermissionType getType() {
    return PermissionType.REPORT_TYPE;
  }

  @Override
  public AuthorizationPermission getParentAuthorizationPermission(
      AuthorizationPermission currentAuthorizationPermission) {
    // Reads the parent of the given authorization's permission, which must be a
    // ServiceAnalyticsPermission or the cast fails, and wraps it as a service analytics
    // authorization permission; for a current permission of MANAGE that parent is
    // SERVICE_ANALYTICS.
    return AuthorizationPermission.
      createServiceAnalyticsAuthorizationPermission(
        (ServiceAnalyticsPermission)currentAuthorizationPermission.getPermission().getParent());
  }

  @Override
  public PermissionType[] getBusinessPermissionTypes() {
    return new PermissionType[0];
  }

  private ReportTypePermission(String title, String description) {
    _title = title;
    _description = description;
  }

}
