/*
 * Non-collection resource backed by an Item, joining DavItemResource and DavContent.
 */
package com.lorlarix.footprints.business.calendar.dav;

public abstract interface DavItemContent
  extends DavItemResource, DavContent
{}
