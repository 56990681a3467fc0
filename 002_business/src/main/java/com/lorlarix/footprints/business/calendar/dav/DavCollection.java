/*
 * WebDAV collection contract: adds content or a child collection, the latter answering with a
 * multistatus response, and finds members by name.
 */
package com.lorlarix.footprints.business.calendar.dav;

import org.apache.jackrabbit.webdav.MultiStatusResponse;
import org.apache.jackrabbit.webdav.io.InputContext;
import org.apache.jackrabbit.webdav.property.DavPropertySet;

public interface DavCollection
  extends DavResource
{
  void addContent(DavContent content, InputContext inputContext)
    throws DavException;
  
  MultiStatusResponse addCollection(DavCollection collection, DavPropertySet set)
    throws DavException;
  
  DavResource findMember(String resourceName)
    throws DavException;
}
