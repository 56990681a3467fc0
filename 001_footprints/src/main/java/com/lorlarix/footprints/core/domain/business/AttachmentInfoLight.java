/*
 * Holds an attachment's URI with an optional name and extension, a shorter form of the attachment
 * details. The one-argument constructor leaves name and extension null; equality and hash code use
 * all three fields by reflection, and every instance reports id 0.
 */
package com.lorlarix.footprints.core.domain.business;

import com.lorlarix.footprints.core.domain.DomainObject;

import java.net.URI;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Container for ItemLevel attachment details
 */
public class AttachmentInfoLight implements DomainObject {

	private static final long serialVersionUID = 6820893765604487988L;

	private URI _uri;
	private String _name;
	private String _extension;

	public AttachmentInfoLight(URI uri) {
		_uri = uri;
	}

	public AttachmentInfoLight(URI uri, String name, String extension) {
		_uri = uri;
		_name = name;
		_extension = extension;
	}

	@Override
	public Long getId() {
		return 0L;
	}

	public URI getUri() {
		return _uri;
	}

	public String getName() {
		return _name;
	}

	public String getExtension() {
		return _extension;
	}

	@Override
	public int hashCode() {
		return HashCodeBuilder.reflectionHashCode(this);
	}

	@Override
	public boolean equals(Object obj) {
		return EqualsBuilder.reflectionEquals(this, obj);
	}

}
