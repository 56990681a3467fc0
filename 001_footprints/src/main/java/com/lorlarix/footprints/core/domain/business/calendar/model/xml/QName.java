/*
 * Qualified XML name that adds a natural ordering to the standard QName, so names can be sorted or
 * kept in sorted collections.
 */
package com.lorlarix.footprints.core.domain.business.calendar.model.xml;

public class QName extends javax.xml.namespace.QName implements Comparable<javax.xml.namespace.QName> {

	private static final long serialVersionUID = -7123650992638367023L;

	public QName(String localPart) {
		super(localPart);
	}

	public QName(String namespaceURI, String localPart) {
		super(namespaceURI, localPart);
	}

	public QName(String namespaceURI, String localPart, String prefix) { 
		super(namespaceURI, localPart, prefix);
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(javax.xml.namespace.QName other) {
		// Compares the string forms, "{namespace}local" or just the local part, so the prefix is
		// ignored and null throws.
		return toString().compareTo(other.toString());
	}
}
