/*
 * Addresses one resource as hrefs or URLs, absolute or relative, optionally in collection form,
 * plus its base parts, parent and factory.
 */
package com.lorlarix.footprints.business.calendar.dav;

import java.net.URL;

public abstract interface DavResourceLocator
{
  String getHref(boolean absolute);

  String getHref(boolean absolute, boolean collection);

  URL getUrl(boolean absolute);

  URL getUrl(boolean absolute, boolean collection);

  String getPrefix();

  String getBasePath();

  String getBaseHref();

  String getBaseHref(boolean absolute);

  String getPath();

  URL getContext();

  DavResourceLocator getParentLocator();

  DavResourceLocatorFactory getFactory();
}
