/*
 * Builds locators against a base URL from a resource path or URI, and home or principal locators
 * for an owner given by name or user id; only the path variant declares no DavException.
 */
package com.lorlarix.footprints.business.calendar.dav;

import java.net.URL;

public abstract interface DavResourceLocatorFactory
{
  DavResourceLocator createResourceLocatorByPath(URL url, String resourcePath);

  DavResourceLocator createResourceLocatorByUri(URL url, String resourceUri)
    throws DavException;

  DavResourceLocator createHomeLocator(URL url, String ownerName)
    throws DavException;

  DavResourceLocator createPrincipalLocator(URL url, String ownerName)
    throws DavException;

  DavResourceLocator createHomeLocator(URL url, Long userId)
    throws DavException;

  DavResourceLocator createPrincipalLocator(URL url, Long userId)
    throws DavException;
}
