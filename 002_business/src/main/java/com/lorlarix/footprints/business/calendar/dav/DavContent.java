/*
 * Marker for non-collection resources; adds nothing to DavResource.
 */
package com.lorlarix.footprints.business.calendar.dav;

public abstract interface DavContent
  extends DavResource
{}
