/*
 * Single-permission enum for workflow actions: ALLOWED, typed WORKFLOW, with no parent, no
 * business types and no parent authorization permission.
 */
package com.lorlarix.footprints.core.security.permission;

import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

public enum SimpleWorkflowPermission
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
    // Workflow permissions form no hierarchy, so both the parent and the parent authorization
    // permission are null.
    return null;
  }

  @Override
  public PermissionType getType() {
    return PermissionType.WORKFLOW;
  }

  @Override
  public PermissionType[] getBusinessPermissionTypes() {
    // Each call returns a new array, so callers receive their own.
    return new PermissionType[0];
  }

  @Override
  public AuthorizationPermission getParentAuthorizationPermission(
      @SuppressWarnings("unused") AuthorizationPermission currentAuthorizationPermission) {
    NopUtils.unused(currentAuthorizationPermission);
    return null;
  }

  private SimpleWorkflowPermission(String title, String description) {
    _title = title;
    _description = description;
  }

}
