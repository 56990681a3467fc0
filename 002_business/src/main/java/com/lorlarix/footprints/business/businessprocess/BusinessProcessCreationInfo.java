/*
 * Plain mutable bean that carries the inputs for creating a business process from a template. It
 * performs no validation, so any field can be null, including the containers list.
 */
package com.lorlarix.footprints.business.businessprocess;

import java.util.List;

/**
 * A request to create a business process from a template: its name, description, template and one entry per template container.
 */
public class BusinessProcessCreationInfo {

	private String _name;

	private String _description;

	private Long _businessProcessTemplateId;

	/**
	 * One entry per template container; nothing here checks that every container has an entry or
	 * that entries are unique by original name.
	 */
	private List<BusinessProcessContainerCreationInfo> _containers;

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public String getDescription() {
		return _description;
	}

	public void setDescription(String description) {
		_description = description;
	}

	public Long getBusinessProcessTemplateId() {
		return _businessProcessTemplateId;
	}

	public void setBusinessProcessTemplateId(Long businessProcessTemplateId) {
		_businessProcessTemplateId = businessProcessTemplateId;
	}

	public List<BusinessProcessContainerCreationInfo> getContainers() {
		return _containers;
	}

	public void setContainers(List<BusinessProcessContainerCreationInfo> containers) {
		_containers = containers;
	}

}
