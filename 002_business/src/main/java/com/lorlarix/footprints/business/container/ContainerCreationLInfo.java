/*
 * A mutable holder of strings and one list, filled through setters and read through getters with
 * no checks, so every field starts null and stays null until it is set.
 */
package com.lorlarix.footprints.business.container;

import java.util.List;

/**
 * What a new container is created from: name, subtype name, template and item terms.
 */
public class ContainerCreationLInfo {

	private String _containerType;

	private String _externalName;

	private String _description;

	private String _templateName;

	/**
	 * Three separate term fields, each set on its own; nothing here keeps the singular and plural
	 * names in step with _itemTerm.
	 */
	private String _itemTerm;

	private String _singularItemTermName;

	private String _pluralItemTermName;

	/**
	 * The list is stored as given, not copied, so later changes the caller makes to it show
	 * through the getter.
	 */
	private List<String> _prohibitedFileExtensions;

	public String getContainerType() {
		return _containerType;
	}

	public void setContainerType(String containerType) {
		_containerType = containerType;
	}

	public String getExternalName() {
		return _externalName;
	}

	public void setExternalName(String externalName) {
		_externalName = externalName;
	}

	public String getDescription() {
		return _description;
	}

	public void setDescription(String description) {
		_description = description;
	}

	public String getTemplateName() {
		return _templateName;
	}

	public void setTemplateName(String templateName) {
		_templateName = templateName;
	}

	public String getItemTerm() {
		return _itemTerm;
	}

	public void setItemTerm(String itemTerm) {
		_itemTerm = itemTerm;
	}

	public String getSingularItemTermName() {
		return _singularItemTermName;
	}

	public void setSingularItemTermName(String singularItemTermName) {
		_singularItemTermName = singularItemTermName;
	}

	public String getPluralItemTermName() {
		return _pluralItemTermName;
	}

	public void setPluralItemTermName(String pluralItemTermName) {
		_pluralItemTermName = pluralItemTermName;
	}

	public List<String> getProhibitedFileExtensions() {
		return _prohibitedFileExtensions;
	}

	/**
	 * A null list is stored as is; callers that read it must handle null as well as empty.
	 */
	public void setProhibitedFileExtensions(List<String> prohibitedFileExtensions) {
		_prohibitedFileExtensions = prohibitedFileExtensions;
	}

}
