/*
 * Contract for a set of allow flags keyed by permissions of one type, whose comparison is tuned by
 * modes.
 */
package com.lorlarix.footprints.core.security.permission;

import java.io.Serializable;
import java.util.Map;

public interface PermissionStates<P extends Permission>
    extends Serializable {

  /**
   * Placeholders that stand for an empty string or id.
   */
  String DEFAULT_STRING_VALUE = "";
  Long DEFAULT_LONG_VALUE = -1L;

  Map<P, Boolean> getPermissions();

  PermissionType getPermissionType();

  boolean compareTo(PermissionStates pStates, PermissionStatesComparisonMode... modes);

  boolean isDefaultState();

  boolean isAllowed(P permission);

}
