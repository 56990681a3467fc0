/*
 * Groups application elements under one namespace name. TranslationExportWriter keeps one instance
 * per name in a TreeMap and finds elements by name before adding new ones. TranslationExportReader
 * builds one for each namespace node it reads. Identity, hashing and ordering depend on the name
 * alone.
 */
package com.lorlarix.footprints.core.translation;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

final class TranslationApplicationElementNamespace implements Comparable<TranslationApplicationElementNamespace>
{
	private String _name;
	protected String getName() { return _name; }
	protected void setName(String name) { _name = name; }

	/**
	 * getApplicationElements hands out this list itself, so the writer's Collections.sort reorders
	 * it in place.
	 */
	private List<TranslationApplicationElement> _applicationElements = new ArrayList<TranslationApplicationElement>();

	protected TranslationApplicationElementNamespace(String name)
	{
		Validate.notEmpty(name);
		
		_name = name;
	}
	
	protected void addApplicationElement(TranslationApplicationElement applicationElement)
	{
		_applicationElements.add(applicationElement);
	}
	
	protected List<TranslationApplicationElement> getApplicationElements()
	{
		return _applicationElements;
	}
	
	/**
	 * Linear scan that returns the first element with that name. It returns null for no match,
	 * including a null name.
	 */
	protected TranslationApplicationElement getApplicationElement(String name)
	{
		for (TranslationApplicationElement element : _applicationElements) 
		{
			if (element.getName().equals(name))
				return element;
		}
		
		return null;
	}
	@Override
	public int hashCode() {
		HashCodeBuilder hcb = new HashCodeBuilder();
		hcb.append(_name);
		return hcb.toHashCode();
	}

	@Override
	public boolean equals(Object obj)
	{
		return this == obj || (obj instanceof TranslationApplicationElementNamespace && this.equals((TranslationApplicationElementNamespace)obj));
	}

	private boolean equals(TranslationApplicationElementNamespace object)
	{
		EqualsBuilder eb = new EqualsBuilder();
		eb.append(this._name, object._name);

		return eb.isEquals();
	}

	@Override
	public int compareTo(TranslationApplicationElementNamespace o) 
	{
		return this.getName().compareTo(o.getName());
	}
}
