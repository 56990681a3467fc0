/*
 * Gathers visited definition versions that are dynamic table specifications and have at least one
 * field definition version, as found by the fields helper; all other versions are skipped.
 */
package com.lorlarix.footprints.business.container.definition.traversal.visitor;

import com.lorlarix.footprints.business.container.definition.traversal.GraphTraversal;
import com.lorlarix.footprints.core.dataaccess.DynamicTableSpecification;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.helper.FieldsDefinitionHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class TableSpecificationVisitor implements GraphTraversal.NodeVisitor<DefinitionVersion> {

	/**
	 * getTableSpecifications returns this list as is, and clearState empties it, so a later
	 * registration of this visitor empties the list a caller holds.
	 */
	private final List<DynamicTableSpecification> _tableSpecifications = new ArrayList<>();
	
	@Override
	public void visit(DefinitionVersion version) {
		
		// CollectionUtils.isEmpty treats a null result as empty, so a table whose helper lookup
		// yields null is skipped too.
		if (version instanceof DynamicTableSpecification &&
			!CollectionUtils.isEmpty(FieldsDefinitionHelper.findFieldDefinitionVersions(version))) {
			
			_tableSpecifications.add((DynamicTableSpecification) version);
		}
		
	}

	public List<DynamicTableSpecification> getTableSpecifications() {
		return _tableSpecifications;
	}
	
	@Override
	public void clearState() {
		_tableSpecifications.clear();
	}
}
