/*
 * Creates the WebDAV property objects used for calendar resources and checks client edits to them.
 * Most methods only construct one property type, and getIsCollection first turns its boolean into
 * a string. qNameToPropName maps the domain model's qualified name to a Jackrabbit property name.
 * validateOnSet and validateOnRemove throw exceptions for requests that would change or drop the
 * properties they list. The factory keeps no fields, so its calls do not depend on each other or
 * on call order.
 */
package com.lorlarix.footprints.business.calendar.dav.property;

import com.lorlarix.footprints.business.calendar.dav.DavException;
import com.lorlarix.footprints.business.calendar.dav.DavResourceLocator;
import com.lorlarix.footprints.business.calendar.dav.ExtendedDavConstants;
import com.lorlarix.footprints.business.calendar.dav.ProtectedPropertyModificationException;
import com.lorlarix.footprints.business.calendar.dav.UnprocessableEntityException;
import com.lorlarix.footprints.business.calendar.dav.acl.AclConstants;
import com.lorlarix.footprints.business.calendar.dav.acl.property.Owner;
import com.lorlarix.footprints.business.calendar.dav.acl.property.PrincipalCollectionSet;
import com.lorlarix.footprints.business.calendar.dav.caldav.property.CalendarDescription;
import com.lorlarix.footprints.business.calendar.dav.caldav.property.CalendarTimezone;
import com.lorlarix.footprints.business.calendar.dav.caldav.property.GetCTag;
import com.lorlarix.footprints.business.calendar.dav.caldav.property.MaxResourceSize;
import com.lorlarix.footprints.business.calendar.dav.caldav.property.SupportedCalendarComponentSet;
import com.lorlarix.footprints.business.calendar.dav.caldav.property.SupportedCalendarData;
import com.lorlarix.footprints.business.calendar.dav.caldav.property.SupportedCollationSet;
import com.lorlarix.footprints.business.calendar.dav.ticket.TicketConstants;

import java.util.Date;
import java.util.Set;

import javax.xml.namespace.QName;

import org.apache.jackrabbit.webdav.property.DavPropertyName;
import org.apache.jackrabbit.webdav.xml.Namespace;

public class DavPropertyFactory {
	
	public SupportedCalendarComponentSet newSupportedCalendarComponentSet() {
		return new SupportedCalendarComponentSet();
	}
	
	public SupportedCollationSet newSupportedCollationSet() {
		return new SupportedCollationSet();
	}
	
	public SupportedCalendarData newSupportedCalendarData() {
		return new SupportedCalendarData();
	}
	
	public MaxResourceSize newMaxResourceSize() {
		return new MaxResourceSize();
	}
	
	public GetCTag newGetCTag(String entityTag) {
		return new GetCTag(entityTag);
	}
	
	public CalendarTimezone newCalendarTimezone(String text) {
		return new CalendarTimezone(text);
	}
	
	public CalendarDescription newCalendarDescription(String text, String language) {
		return new CalendarDescription(text, language);
	}
	
	/**
	 * CreationDate formats the date as yyyy-MM-dd'T'HH:mm:ss'Z'. A null date falls back to the
	 * current UTC time from SystemTimeService.
	 */
	public DavPropertyExtension getCreationDate(Date date) {
		return new CreationDate(date);
	}
	
	/**
	 * LastModified uses the HTTP-date pattern EEE, dd MMM yyyy HH:mm:ss z instead, with the same
	 * current-UTC fallback for a null date.
	 */
	public DavPropertyExtension getLastModified(Date date) {
		return new LastModified(date);
	}
	
	public DavPropertyExtension getEtag(String etag) {
		return new Etag(etag);
	}
	
	public DavPropertyExtension getDisplayName(String value) {
		return new DisplayName(value);
	}
	
	public DavPropertyExtension getResourceType(Set<QName> resourceTypes) {
		return new ResourceType(resourceTypes);
	}
	
	public DavPropertyExtension getIsCollection(boolean isCollection) {
		// Example: true becomes the string "1" and false becomes "0" through getBooleanAsString.
		return new IsCollection(getBooleanAsString(isCollection));
	}
	
	public DavPropertyExtension getOwner(DavResourceLocator locator, String owner) {
		return new Owner(locator, owner);
	}
	
	public DavPropertyExtension getPrincipalCollectionSet(DavResourceLocator locator) {
		return new PrincipalCollectionSet(locator);
	}
	
	/**
	 * Builds a property with any name. isProtected passes straight through as the constructor's
	 * third argument, the same slot the subclasses fill with true or false.
	 */
	public DavPropertyExtension getStandardDavProperty(DavPropertyName name, Object value, boolean isProtected) {
		return new StandardDavProperty(name, value, isProtected);
	}
	
	public DavPropertyName qNameToPropName(com.lorlarix.footprints.core.domain.business.calendar.model.QName name) {
		// Only a namespace equal to the empty string yields a name without a namespace. Any other
		// value is looked up as a namespace URI, so namespace "DAV:" with local name getetag gives
		// a getetag name in that namespace.
		if ("".equals(name.getNamespace())) {
			return DavPropertyName.create(name.getLocalName());
		}
		Namespace ns = Namespace.getNamespace(name.getNamespace());
		return DavPropertyName.create(name.getLocalName(), ns);
	}
	
	public void validateOnSet(DavPropertyExtension property)
	throws DavException {
		DavPropertyName name = property.getName();
		
		// The null check runs before the list check, so a listed property sent without a value
		// raises UnprocessableEntityException, not ProtectedPropertyModificationException.
		if (property.getValue() == null) {
			throw new UnprocessableEntityException("Property " + name + " requires a value");
		}
		
		// throw exception for all protected properties
		if (
			name.equals(DavPropertyName.CREATIONDATE) ||
			name.equals(DavPropertyName.GETLASTMODIFIED) ||
			name.equals(DavPropertyName.GETETAG) ||
			name.equals(DavPropertyName.RESOURCETYPE) ||
			name.equals(DavPropertyName.ISCOLLECTION) ||
			name.equals(ExtendedDavConstants.OWNER) ||
			name.equals(AclConstants.PRINCIPALCOLLECTIONSET) ||
			name.equals(TicketConstants.TICKETDISCOVERY) ||
			name.equals(ExtendedDavConstants.UUID)
		) {
			throw new ProtectedPropertyModificationException(name);
		}
	}
	
	public void validateOnRemove(DavPropertyName name)
	throws ProtectedPropertyModificationException {
		// This list is the set list plus DISPLAYNAME, so a display name may be set but not
		// removed. No value check applies on removal.
		if (
			name.equals(DavPropertyName.CREATIONDATE) ||
			name.equals(DavPropertyName.GETLASTMODIFIED) ||
			name.equals(DavPropertyName.GETETAG) ||
			name.equals(DavPropertyName.DISPLAYNAME) ||
			name.equals(DavPropertyName.RESOURCETYPE) ||
			name.equals(DavPropertyName.ISCOLLECTION) ||
			name.equals(ExtendedDavConstants.OWNER) ||
			name.equals(AclConstants.PRINCIPALCOLLECTIONSET) ||
			name.equals(TicketConstants.TICKETDISCOVERY) ||
			name.equals(ExtendedDavConstants.UUID)
		) {
			throw new ProtectedPropertyModificationException(name);
		}
	}
	
	/////////////////////////////////////////////////////////////////////////////
	// Helper methods
	////////////////////////////////////////////////////////////////////////////
	
	private String getBooleanAsString(boolean value) {
		if (value) {
			return "1";
		}
		return "0";
	}
}
