/*
 * Two PIM service kinds, EXCHANGE and OFFICE365, with no data or behaviour attached to them.
 */
package com.lorlarix.footprints.core.domain.business.syncing;

public enum PimServiceType {
   EXCHANGE,
   OFFICE365
}
