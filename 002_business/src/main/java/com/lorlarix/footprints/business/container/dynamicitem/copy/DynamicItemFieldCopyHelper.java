package com.lorlarix.footprints.business.container.dynamicitem.copy;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * This helper will help to copy values from one dynamic item to another where source and target fields might match by various characteristics.
 */
@Component
public class DynamicItemFieldCopyHelper {
	
	@Autowired
	@Qualifier("quickTemplateJournalFieldCopier")
	private QuickTemplateJournalFieldCopier _quickTemplateJournalFieldCopier;
	
	@Autowired
	@Qualifier("quickTemplateAssignmentFieldCopier")
	private QuickTemplateAssignmentFieldCopier _quickTemplateAssignmentFieldCopier;
	
	@Autowired
	@Qualifier("quickTemplateMultiOptionFieldCopier")
	private QuickTemplateMultiOptionFieldCopier _quickTemplateMultiOptionFieldCopier;
	
	@Autowired
	@Qualifier("quickTemplateSimpleFieldCopier")
	private QuickTemplateSimpleFieldCopier _quickTemplateSimpleFieldCopier;
	
	private List<FieldCopier> _fieldCopiers;

	/**
	 * Be advised that modifications are not persisted in a database automatically.
	 * Use {@link DynamicItemDataService} to save modifications in a database.
	 * @param fromItem is AggregateDynamicItem from which values will be retrieved.
	 * @param toItem is AggregateDynamicItem to which values will be coped.
	 */
	public boolean copyValue(FieldDefinitionVersion fromFieldDefinition, AggregateDynamicItem fromItem, FieldDefinitionVersion toFieldDefinition, AggregateDynamicItem toItem) {
		// Copiers are tried in list order. The first that returns true handles the field, and
		// false means no copier claimed it.
		for(FieldCopier copier: getCopiers()) {
			if(copier.copy(fromFieldDefinition, fromItem, toFieldDefinition, toItem)) {
				return true;
			}
		}
		return false;
	}
	
	private List<FieldCopier> getCopiers() {
		// Built on first use because autowired fields are still null during construction. The list
		// order decides which copier claims a pair first.
		if(CollectionUtils.isEmpty(_fieldCopiers)) {
			_fieldCopiers = Lists.newArrayList(
					_quickTemplateJournalFieldCopier,
					_quickTemplateAssignmentFieldCopier,
					_quickTemplateMultiOptionFieldCopier,
					_quickTemplateSimpleFieldCopier);
		}
		return _fieldCopiers;
	}
}
