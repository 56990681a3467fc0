/*
 * Holds a map of permission flags together with the permission type they belong to. Identity,
 * hashing and compareTo look only at the type and never at the map, so two instances with
 * different flags but the same type are equal. The static helpers turn a null string or id into
 * the shared default values, which isEmpty then treats as empty.
 */
package com.lorlarix.footprints.core.security.permission;

import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

public class PermissionTypeStates<P extends Permission>
    implements PermissionStates<P> {

  private static final long serialVersionUID = -1556612000455288963L;

  @Override
  public Map<P, Boolean> getPermissions() {
    return _permissions;
  }

  @Override
  public PermissionType getPermissionType() {
    return _permissionType;
  }

  @Override
  public boolean isAllowed(P permission) {
    Boolean state = getPermissions().get(permission);
    // Only an entry mapped to TRUE allows; a missing entry or FALSE denies. The map must be
    // non-null.
    return state != null && state;
  }

  private final Map<P, Boolean> _permissions;
  private final PermissionType _permissionType;

  public PermissionTypeStates(Map<P, Boolean> permissions, PermissionType permissionType) {
    _permissions = permissions;
    _permissionType = permissionType;
  }


  public static PermissionTypeStates valueOf(PermissionType permissionType) {
    // No map is supplied, so the result works as a type key for equals and compareTo but not for
    // isAllowed.
    return new PermissionTypeStates(null, permissionType);
  }

  @Override
  public boolean compareTo(PermissionStates pStates, PermissionStatesComparisonMode... modes) {
    // With IGNORE_EMPTY_VALUES, an argument whose type is null matches any type; without modes,
    // null against SYSTEM gives false. pStates must be non-null.
    return isIgnoring(pStates.getPermissionType(), modes) ||
           pStates.getPermissionType() == _permissionType;
  }

  protected boolean isIgnoring(Object o, PermissionStatesComparisonMode... modes) {
    // The skip mode is checked first: with both modes set, Long -1 is not ignored, yet null and ""
    // still are.
    if (isComparisonMode(PermissionStatesComparisonMode.SKIP_IGNORE_DEFAULT_LONG_VALUE, modes) &&
        isDefaultLongValue(o)) {
      return false;
    }
    if (isComparisonMode(PermissionStatesComparisonMode.IGNORE_EMPTY_VALUES, modes)) {
      return isEmpty(o);
    }
    return false;
  }

  public static boolean isEmpty(Object propertyValue) {
    // Long.equals matches only a Long, so Long -1 counts as empty but Integer -1 does not.
    return (propertyValue == null ||
            DEFAULT_LONG_VALUE.equals(propertyValue) ||
            DEFAULT_STRING_VALUE.equals(propertyValue));
  }

  private boolean isDefaultLongValue(Object o) {
    return DEFAULT_LONG_VALUE.equals(o);
  }

  protected boolean isComparisonMode(PermissionStatesComparisonMode mode,
      PermissionStatesComparisonMode... modes) {
    return ArrayUtils.contains(modes, mode);
  }
    
  protected static String defaultIfNull(String value) {
    if (value == null) {
      return DEFAULT_STRING_VALUE;
    }
    return value;
  }

  protected static Long defaultIfNull(Long id) {
    if (id == null) {
      return DEFAULT_LONG_VALUE;
    }
    return id;
  }

  @Override
  public boolean isDefaultState() {
    return false;
  }

  @Override
  public String toString() {
    ReflectionToStringBuilder builder = new ReflectionToStringBuilder(this);
    return builder.toString();
  }

  @Override
  public int hashCode() {
    return new HashCodeBuilder(39, 47).
      append(_permissionType).
      hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    return this == obj ||
           obj instanceof PermissionTypeStates && equals((PermissionTypeStates)obj);
  }

  private boolean equals(PermissionTypeStates obj) {
    return new EqualsBuilder().
      append(_permissionType, obj._permissionType).
      isEquals();
  }

}
