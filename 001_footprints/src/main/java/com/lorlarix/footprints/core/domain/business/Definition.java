/*
 * Business definition entity identified by its guid: equality and hash code look only at getGuid,
 * so id, name, type and dates play no part. JAXB writes the type, name, guid and template export
 * guid as attributes and the subtype as a child element. Id and disabled date carry no annotation
 * and are left out.
 */
package com.lorlarix.footprints.core.domain.business;

import com.lorlarix.footprints.core.audittrail.NotAuditable;
import com.lorlarix.footprints.core.domain.DomainObject;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

@NotAuditable
@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name = "definition")
public class Definition implements DomainObject
{

	private static final long serialVersionUID = 1L;

	public static final String FIND_DEFINITIONS_BY_TYPE = "Definition.findDefinitionsByType";

	private Long _id;

	private Date _disabledDate;

	private DefinitionType _definitionType;

	private DefinitionSubtype _definitionSubtype;

	private String _name;

	private String _guid;

	private String _templateExportGuid;

	@Override
	public Long getId()
	{
		return _id;
	}

	public void setId(Long id)
	{
		_id = id;
	}

	/**
	 * @return the disabledDate
	 */
	public Date getDisabledDate()
	{
		return _disabledDate;
	}

	/**
	 * @param disabledDate the disabledDate to set
	 */
	public void setDisabledDate(Date disabledDate)
	{
		_disabledDate = disabledDate;
	}

	/**
	 * @return the _definitionType
	 */
	@XmlAttribute
	public DefinitionType getDefinitionType()
	{
		return _definitionType;
	}

	/**
	 * @param type the type to set
	 */
	public void setDefinitionType(DefinitionType type)
	{
		_definitionType = type;
	}

	/**
	 * @return the definitionSubtype
	 */
	@XmlElement
	public DefinitionSubtype getDefinitionSubtype()
	{
		return _definitionSubtype;
	}

	/**
	 * @param definitionSubtype the definitionSubtype to set
	 */
	public void setDefinitionSubtype(DefinitionSubtype definitionSubtype)
	{
		_definitionSubtype = definitionSubtype;
	}

	/**
	 * @return the _name
	 */
	@XmlAttribute
	public String getName()
	{
		return _name;
	}

	/**
	 * @param name the _name to set
	 */
	public void setName(String name)
	{
		_name = name;
	}

	/**
	 * @return the _guid
	 */
	@XmlAttribute
	public String getGuid()
	{
		return _guid;
	}

	/**
	 * @param guid the guid to set
	 */
	public void setGuid(String guid)
	{
		_guid = guid;
	}

	/**
	 * Written as an XML attribute like the guid, but not part of equality.
	 */
	@XmlAttribute
	public String getTemplateExportGuid()
	{
		return _templateExportGuid;
	}

	public void setTemplateExportGuid(String templateExportGuid)
	{
		_templateExportGuid = templateExportGuid;
	}

	@Override
	public int hashCode()
	{
		// The hash comes from the guid alone. Changing the guid of a definition already held in a
		// hash set or map makes it unfindable there.
		HashCodeBuilder builder = new HashCodeBuilder();
		builder.append(getGuid());
		return builder.toHashCode();
	}

	@Override
	public boolean equals(Object other)
	{
		// Uses instanceof, so a subclass instance with the same guid equals a plain Definition.
		return (this == other) || (other instanceof Definition && isEquals((Definition) other));
	}

	private boolean isEquals(Definition other)

	{
		EqualsBuilder builder = new EqualsBuilder();
		// EqualsBuilder treats two null guids as equal, so two definitions that both lack a guid
		// compare equal whatever their other fields hold.
		builder.append(getGuid(), other.getGuid());

		return builder.isEquals();
	}

	@Override
	public String toString()
	{
		// Reflection lists every field, including the nested type, subtype and disabled date.
		ReflectionToStringBuilder builder = new ReflectionToStringBuilder(this);
		return builder.toString();
	}

}
