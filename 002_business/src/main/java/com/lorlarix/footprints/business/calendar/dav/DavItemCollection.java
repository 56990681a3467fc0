/*
 * Item-backed collection exposing calendar, home and free-busy rollup exclusion flags.
 */
package com.lorlarix.footprints.business.calendar.dav;

public abstract interface DavItemCollection
  extends DavItemResource, DavCollection
{
  boolean isCalendarCollection();

  boolean isHomeCollection();

  boolean isExcludedFromFreeBusyRollups();
}
