/*
 * Maps each permission category to the enum class holding its constants and resolves constants by
 * name through that class.
 */
package com.lorlarix.footprints.core.security.permission;

public enum PermissionType {

  SYSTEM(SystemPermission.class),
  CONTAINER_ITEM(ItemPermission.class),
  TICKET(ItemBusinessPermission.class),
  CONTAINER_COMMON(ContainerPermission.class),
  FIELD(FieldPermission.class),
  WORKFLOW(SimpleWorkflowPermission.class),
  STATE(DynamicPermission.class),
  SERVICE_ANALYTICS(ServiceAnalyticsPermission.class),
  REPORT_GROUP(ReportGroupPermission.class),
  REPORT_TYPE(ReportTypePermission.class),
  // Next type uses for category tree permissions
  CATEGORY_TREE(CategoryTreePermission.class),
  // Next type uses to create a dynamic permission
  SUBSCRIBE_TO_GLOBAL_TEXT(DynamicPermission.class);

  private Class _permissionClass;

  public Class getPermissionClass() {
    return _permissionClass;
  }

  private PermissionType(Class<? extends Permission> permissionClass) {
    _permissionClass = permissionClass;
  }

  public Permission getPermissionByKey(String key) {
    // Enum.valueOf throws IllegalArgumentException for an unknown name and NullPointerException
    // for a null key.
    return (Permission)Enum.valueOf(_permissionClass, key);
  }

  public static Permission getPermissionByName(String permissionName) {
    // Types are tried in declaration order and the first hit wins: "UNDEFINED" resolves to
    // SystemPermission, and "ALLOWED" reaches WORKFLOW before REPORT_GROUP; if every lookup
    // throws, null is returned.
    for (PermissionType type : PermissionType.values()) {
      try {
        return type.getPermissionByKey(permissionName);
      } catch (Throwable e) {
      }
    }
    return null;
  }

}
