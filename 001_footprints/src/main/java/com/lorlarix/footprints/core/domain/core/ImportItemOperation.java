/*
 * Extends the import operation with an item definition and a list of definition rules, both held
 * in plain fields. The record submitter is kept in the inherited settings values under the key
 * recordSubmitter.
 */
package com.lorlarix.footprints.core.domain.core;

import com.lorlarix.footprints.core.domain.business.Definition;
import com.lorlarix.footprints.core.domain.business.importing.ImportDefinitionRule;

import java.util.List;

/**
 * Defines a Domain Object which represent the generic import item operation
 *
 */
public abstract class ImportItemOperation extends ImportOperation {

	private static final long serialVersionUID = 4193055135397180368L;

	private Definition _itemDefinition;

	private List<ImportDefinitionRule> _importDefinitionRules;

	public Definition getItemDefinition() {
		return _itemDefinition;
	}

	public void setItemDefinition(Definition itemDefinition) {
		_itemDefinition = itemDefinition;
	}

	/**
	 * The getter and setter must use the same key, because the value lives in the inherited
	 * settings store rather than in a field.
	 */
	public String getRecordSubmitter() {
		return getValue("recordSubmitter", String.class);
	}

	public void setRecordSubmitter(String recordSubmitter) {
		updateValue("recordSubmitter", recordSubmitter);
	}

	public List<ImportDefinitionRule> getImportDefinitionRules() {
		return _importDefinitionRules;
	}

	public void setImportDefinitionRules(List<ImportDefinitionRule> importDefinitionRules) {
		_importDefinitionRules = importDefinitionRules;
	}

}
