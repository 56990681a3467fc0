/*
 * Resource bound to a domain Item that can be read or replaced, and holding Tickets saved, removed
 * or fetched by uid.
 */
package com.lorlarix.footprints.business.calendar.dav;

import com.lorlarix.footprints.core.domain.business.calendar.model.Item;
import com.lorlarix.footprints.core.domain.business.calendar.model.Ticket;

public abstract interface DavItemResource
  extends DavResource
{
  Item getItem();

  void setItem(Item item)
    throws DavException;

  void saveTicket(Ticket ticket) throws DavException;

  void removeTicket(Ticket ticket) throws DavException;

  Ticket getTicket(String uid);
}
