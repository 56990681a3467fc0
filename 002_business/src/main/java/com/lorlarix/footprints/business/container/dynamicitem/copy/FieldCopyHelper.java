package com.lorlarix.footprints.business.container.dynamicitem.copy;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * This helper will help to copy values from one dynamic item to another.
 */
@Component
public class FieldCopyHelper {
	
	@Autowired
	@Qualifier("assignmentFieldCopier")
	private AssignmentFieldCopier _assignmentFieldCopier;
	
	@Autowired
	@Qualifier("journalFieldCopier")
	private JournalFieldCopier _journalFieldCopier;
	
	@Autowired
	@Qualifier("multiOptionFieldCopier")
	private MultiOptionFieldCopier _multiOptionFieldCopier;
	
	@Autowired
	@Qualifier("simpleFieldCopier")
	private SimpleFieldCopier _simpleFieldCopier;
	
	private List<FieldCopier> _fieldCopiers;

	/**
	 * Be advised that modifications are not persisted in a database automatically.
	 * Use {@link DynamicItemDataService} to save modifications in a database.
	 * @param sourceDynamicItem is AggregateDynamicItem from which values will be retrieved.
	 * @param targetDynamicItem is AggregateDynamicItem to which values will be coped.
	 * @param compatibleFieldPairs are pairs of source and target {@link FieldDefinitionVersion}.
	 */
	public void copyValues(AggregateDynamicItem sourceDynamicItem, AggregateDynamicItem targetDynamicItem, Map<FieldDefinitionVersion, FieldDefinitionVersion> compatibleFieldPairs) {
		
		// Each key is a source field and its value the target field. A pair that no copier claims
		// is skipped without notice.
		for (Map.Entry<FieldDefinitionVersion, FieldDefinitionVersion> entry: compatibleFieldPairs.entrySet()) {

			FieldDefinitionVersion targetFieldVersion = entry.getValue();
			
			for(FieldCopier copier: getCopiers()) {
				if(copier.copy(entry.getKey(), sourceDynamicItem, targetFieldVersion, targetDynamicItem)) {
					break;
				}
			}
		}
	}
	
	private List<FieldCopier> getCopiers() {
		if(CollectionUtils.isEmpty(_fieldCopiers)) {
			// Built on first use because autowired fields are still null during construction. The
			// order matters, since the first copier returning true stops the search for that pair.
			_fieldCopiers = Lists.newArrayList(
					_journalFieldCopier,
					_assignmentFieldCopier,
					_multiOptionFieldCopier,
					_simpleFieldCopier);
		}
		return _fieldCopiers;
	}
}
