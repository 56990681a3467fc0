/*
 * Flags that change how permission states decide whether values match.
 */
package com.lorlarix.footprints.core.security.permission;

public enum PermissionStatesComparisonMode {

  IGNORE_EMPTY_VALUES,
  SKIP_IGNORE_DEFAULT_LONG_VALUE
}
