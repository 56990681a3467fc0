package com.lorlarix.footprints.business.businessprocess;

/**
 * How one template container is created: under a new name, or by using an existing container.
 */
public class BusinessProcessContainerCreationInfo {

	private String _originalName;

	private String _newName;

	private Long _existingContainerDefinitionId;

	public String getOriginalName() {
		return _originalName;
	}

	public void setOriginalName(String originalName) {
		_originalName = originalName;
	}

	public String getNewName() {
		return _newName;
	}

	public void setNewName(String newName) {
		_newName = newName;
	}

	public Long getExistingContainerDefinitionId() {
		return _existingContainerDefinitionId;
	}

	public void setExistingContainerDefinitionId(Long existingContainerDefinitionId) {
		_existingContainerDefinitionId = existingContainerDefinitionId;
	}

}
