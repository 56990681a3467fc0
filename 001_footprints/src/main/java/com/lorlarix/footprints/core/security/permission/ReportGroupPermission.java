/*
 * Single-constant permission enum for report groups, typed REPORT_GROUP and placed under the
 * SERVICE_ANALYTICS permission.
 */
package com.lorlarix.footprints.core.security.permission;

public enum ReportGroupPermission
    implements Permission {


  ALLOWED(
      "Allowed",
      "Allowed action");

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
    return PermissionType.REPORT_GROUP;
  }

  @Override
  public PermissionType[] getBusinessPermissionTypes() {
    return new PermissionType[0];
  }

  @Override
  public AuthorizationPermission getParentAuthorizationPermission(
      AuthorizationPermission currentAuthorizationPermission) {
    // The parent is read from the passed authorization's permission, not from this constant, and
    // cast to ServiceAnalyticsPermission, so any other parent type raises ClassCastException. The
    // result is a service analytics authorization permission for that parent.
    return AuthorizationPermission.
      createServiceAnalyticsAuthorizationPermission(
        (ServiceAnalyticsPermission)currentAuthorizationPermission.getPermission().getParent());
  }

  private ReportGroupPermission(String title, String description) {
    _title = title;
    _description = description;
  }

}
