/*
 * Removes ticket links that point to a date-time field when that field's definition version is
 * processed. processLinkedItems acts only on an active version whose definition is of type FIELD.
 * removeFieldLinks then deletes links by the field's definition id, but only when the field type
 * is DATETIMEFIELD; any other version is ignored.
 */
package com.lorlarix.footprints.business.calendar;

import com.lorlarix.footprints.core.dataaccess.dao.TicketLinkDao;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldType;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TicketLinkDeleteHelper {

	@Autowired
	private TicketLinkDao _ticketLinkDao;

	public void processLinkedItems(DefinitionVersion definitionVersion) {
		if (definitionVersion.getDefinitionVersionStatus() == DefinitionVersionStatus.ACTIVE) {
			DefinitionType type = definitionVersion.getDefinition().getDefinitionType();
			if (type == DefinitionType.FIELD) {
				removeFieldLinks((FieldDefinitionVersion) definitionVersion);
			}
		}
	}

	private void removeFieldLinks(FieldDefinitionVersion fieldVersion) {
		if (FieldType.DATETIMEFIELD.equals(fieldVersion.getFieldType())) {
			Long fieldDefinitionId = fieldVersion.getDefinition().getId();
			_ticketLinkDao.removeLinkToField(fieldDefinitionId);
		}
	}

}
