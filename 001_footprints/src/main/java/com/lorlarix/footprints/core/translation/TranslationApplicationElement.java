/*
 * Holds one named application element (its type, its internal flag and its list of localized
 * strings) as a node in the translation tree. TranslationExportReader and TranslationExportWriter
 * build these and attach them to a TranslationApplicationElementNamespace. Sorting uses only the
 * name, while equality and hashing use type, internal flag and name together.
 */
package com.lorlarix.footprints.core.translation;

import com.lorlarix.footprints.core.domain.core.ApplicationElementType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * compareTo and equals disagree: two elements with the same name but different types compare as 0
 * yet are not equal.
 */
final class TranslationApplicationElement implements Comparable<TranslationApplicationElement>
{
	private boolean _internal;
	private ApplicationElementType _applicationElementType;
	private String _name;
	protected boolean isInternal() { return _internal; }
	protected void setIsInternal(boolean isInternal) { _internal = isInternal;	}
	protected ApplicationElementType getApplicationElementType() { return _applicationElementType;	}
	protected void setApplicationElementType(ApplicationElementType applicationElementType) { this._applicationElementType = applicationElementType;	}
	protected String getName() { return _name;	}
	
	/**
	 * The getter returns this live list, and repeated usage types are accepted here;
	 * TranslationExportWriter rejects them when it writes the XML.
	 */
	private List<TranslationLocalizedString> _localizedStrings = new ArrayList<TranslationLocalizedString>();
	protected List<TranslationLocalizedString> getLocalizedStrings() { return _localizedStrings; }
		
	protected TranslationApplicationElement(String name, ApplicationElementType applicationElementType, boolean isInternal)
	{
		// Validate.notEmpty throws NullPointerException for null and IllegalArgumentException for
		// "".
		Validate.notEmpty(name);
		Validate.notNull(applicationElementType);
		
		_name = name;
		_applicationElementType = applicationElementType;
		_internal = isInternal;
	}

	protected void addLocalizedString(TranslationLocalizedString localizedStrings)
	{
		_localizedStrings.add(localizedStrings);
	}
	
	@Override
	public int compareTo(TranslationApplicationElement o) {
		// Plain String.compareTo works by character code, so "Zeta" sorts before "alpha" because
		// 'Z' is 90 and 'a' is 97.
		return this.getName().compareTo(o.getName());
	}

	@Override
	public int hashCode() {
		HashCodeBuilder hcb = new HashCodeBuilder();
		// The setters change fields used here, so changing them while the element sits in a
		// hash-based collection leaves it under the wrong hash.
		hcb.append(_applicationElementType);
		hcb.append(_internal);
		hcb.append(_name);
		return hcb.toHashCode();
	}

	@Override
	public boolean equals(Object obj)
	{
		// The cast sends the call to the private overload that compares fields.
		return this == obj || (obj instanceof TranslationApplicationElement && this.equals((TranslationApplicationElement)obj));
	}

	private boolean equals(TranslationApplicationElement object)
	{
		EqualsBuilder eb = new EqualsBuilder();
		eb.append(this._applicationElementType, object._applicationElementType);
		eb.append(this._internal, object._internal);
		eb.append(this._name, object._name);

		return eb.isEquals();
	}
}
