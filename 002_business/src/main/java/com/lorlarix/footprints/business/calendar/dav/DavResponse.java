/*
 * Jackrabbit WebDAV response that also takes on ticket responses and can send a DavException as an
 * error.
 */
package com.lorlarix.footprints.business.calendar.dav;

import com.lorlarix.footprints.business.calendar.dav.ticket.TicketDavResponse;

import java.io.IOException;

import org.apache.jackrabbit.webdav.WebdavResponse;

public abstract interface DavResponse
  extends WebdavResponse, TicketDavResponse
{
  void sendDavError(DavException davException)
    throws IOException;
}
