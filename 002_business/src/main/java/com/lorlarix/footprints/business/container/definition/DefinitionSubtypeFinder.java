package com.lorlarix.footprints.business.container.definition;

import com.lorlarix.footprints.core.dataaccess.dao.DefinitionSubtypeDao;
import com.lorlarix.footprints.core.domain.business.DefinitionSubtype;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Looks up definition subtypes (WORKSPACE, TICKET, CONTACT, ...) by name.
 */
@Component
public class DefinitionSubtypeFinder {

	@Autowired
	private DefinitionSubtypeDao _definitionSubtypeDao;

	/**
	 * Returns the subtype of that name, or null when there is none.
	 */
	public DefinitionSubtype getDefinitionSubtypeByName(String name) {
		return _definitionSubtypeDao.findByName(name);
	}

}
