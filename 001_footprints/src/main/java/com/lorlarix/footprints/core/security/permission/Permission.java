/*
 * Contract shared by the permission enums: display text, an optional parent, a type, related
 * business types, and how the parent authorization permission is built.
 */
package com.lorlarix.footprints.core.security.permission;

import java.io.Serializable;

public interface Permission
    extends Serializable {

  String getTitle();

  String getDescription();

  Permission getParent();

  String name();

  int ordinal();

  PermissionType getType();

  PermissionType[] getBusinessPermissionTypes();

  <P extends AuthorizationPermission, C extends AuthorizationPermission> P getParentAuthorizationPermission(
      C currentAuthorizationPermission);

}
