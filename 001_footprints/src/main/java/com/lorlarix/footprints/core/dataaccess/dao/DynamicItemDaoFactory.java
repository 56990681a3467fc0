package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class DynamicItemDaoFactory {

	@Autowired
	@Qualifier("internalDynamicItemDao")
	private DynamicItemDao _internalDynamicItemDao;
	
	@Autowired
	@Qualifier("externalDynamicEntityDao")
	private DynamicItemDao _externalDynamicItemDao;
	
	/**
	 * Returns one of two injected beans, so every call for the same kind of definition gets the
	 * same instance.
	 */
	public DynamicItemDao getDao(ItemDefinitionVersion itemDefinitionVersion) {
		// A null definition throws NullPointerException here with this message.
		Validate.notNull(itemDefinitionVersion, "The definition is null.");
		// The flag is null-checked before unboxing, so a null flag goes to the internal DAO.
		if (itemDefinitionVersion.getIsConnectedToExternalSource() != null
				&& itemDefinitionVersion.getIsConnectedToExternalSource()) {
			return _externalDynamicItemDao;
		} else {
			return _internalDynamicItemDao;
		}
	}
	
	/**
	 * Returns the internal DAO regardless of whether the definition is connected
	 * to an external source. Use only where local data alone is required.
	 */
	public DynamicItemDao getInternalDao() {
		return _internalDynamicItemDao;
	}
	
}
