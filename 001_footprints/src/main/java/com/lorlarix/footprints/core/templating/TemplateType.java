/*
 * Immutable value pairing a template name with a content type, used to pick which template to
 * process; equality and hashing both use exactly these two fields, so equal instances hash alike
 * and work as map or set keys.
 */
package com.lorlarix.footprints.core.templating;

import com.lorlarix.footprints.core.domain.core.ContentType;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class TemplateType implements Serializable {

	private static final long serialVersionUID = 1168939090649484221L;
	
	private String _templateName;
	private ContentType _contentType;
	
	public TemplateType(String templateName, ContentType contentType){
		_templateName = templateName;
		_contentType = contentType;
	}
	
	public String getTemplateName(){
		return _templateName;
	}
	
	public ContentType getContentType(){
		return _contentType;
	}
	
	@Override
	public final int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder();
		builder.append(_templateName).append(_contentType);
		return builder.toHashCode();
	}
	
	@Override
	public final boolean equals(final Object other) {
		// Requires the exact same runtime class, so a subclass instance never equals a base
		// instance even with equal fields; null fields compare equal to null.
		return other != null && (this == other || other.getClass().equals(getClass()) && isEquals((TemplateType) other));
	}
	
	private boolean isEquals(TemplateType other) {
		EqualsBuilder builder = new EqualsBuilder();
		builder.append(_templateName, other.getTemplateName()).append(_contentType, other.getContentType());
		return builder.isEquals();
	}
}
