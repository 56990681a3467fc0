/*
 * Copies only the definition id, subtype name, version id and lock of a DefinitionVersion or
 * ContainerL into a new DefinitionVersion that also implements Lockable. Both constructors fill a
 * private Definition with a fresh DefinitionSubtype, so no Definition or DefinitionSubtype object
 * of the source is kept. getLockObject rebuilds a GenericObjectLock from the stored lock on each
 * call.
 */
package com.lorlarix.footprints.core.dataaccess.lock;

import com.lorlarix.footprints.core.dataaccess.Lockable;
import com.lorlarix.footprints.core.domain.DomainObjectLock;
import com.lorlarix.footprints.core.domain.GenericObjectLock;
import com.lorlarix.footprints.core.domain.LockType;
import com.lorlarix.footprints.core.domain.business.ContainerL;
import com.lorlarix.footprints.core.domain.business.Definition;
import com.lorlarix.footprints.core.domain.business.DefinitionSubtype;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

public class LockHelperObject extends DefinitionVersion implements Lockable {
	private static final long serialVersionUID = -849162138843824620L;
	/**
	 * The lock is copied only when the version implements Lockable; otherwise _lock stays null and
	 * getLockObject returns null.
	 */
	public LockHelperObject(DefinitionVersion version) {
		_definition.setId(version.getDefinition().getId());
		_definition.setDefinitionSubtype(new DefinitionSubtype());
		_definition.getDefinitionSubtype().setName(version.getDefinition().getDefinitionSubtype().getName());
		// _id is a primitive long, so a null Long id from the source fails on unboxing.
		_id = version.getId();
		if (version instanceof Lockable)
			_lock = ((Lockable)version).getLockObject();		
	}

	public LockHelperObject(ContainerL version) {
		_definition.setId(version.getDefinition().getId());
		_definition.setDefinitionSubtype(new DefinitionSubtype());
		_definition.getDefinitionSubtype().setName(version.getDefinition().getDefinitionSubtype().getName());
		_id = version.getId();
		_lock = version.getLockObject();		
	}
	
	/**
	 * Initialized before either constructor body runs, even though it is declared after them.
	 */
	private final Definition _definition = new Definition();
	private final long _id;
	private DomainObjectLock _lock;

	@Override
	public Long getId() {
		return _id;
	}

	@Override
	public Definition getDefinition() {
		return _definition;
	}

	@Override
	public Class<? extends ConfigurationSettingsSpecification> getSettingKeyClass() {
		return null;
	}

	@Override
	public DomainObjectLock getLockObject() {
		if (_lock == null)
			return null;
		// The child id is mapped back to a LockType by id, and a new lock object is built on every
		// call.
		GenericObjectLock genericObjectLock = new GenericObjectLock(_lock.getTargetParentId(), 
				LockType.getLockTypeById(_lock.getTargetChildId()), _lock.getTargetDisplayName());
		return genericObjectLock;
	}

}
