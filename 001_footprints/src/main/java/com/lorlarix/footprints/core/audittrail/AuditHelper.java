/*
 * Base class for per-type audit helpers. Subclasses build the audit messages for a removed, added
 * or updated domain object, and the public audit methods validate input, collect those messages
 * and pass them in one call to AuditTrailService, linked to the given dynamic item. The list
 * overloads concatenate the messages of every element in list order before that single call. When
 * no message results, the service is not called. Only the remove paths also clear the current
 * thread's first audit activity record in AuditActivityHolder after auditing.
 */
package com.lorlarix.footprints.core.audittrail;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.core.dataaccess.DataAccessServiceErrorCode;
import com.lorlarix.footprints.core.dataaccess.DataAccessServiceException;
import com.lorlarix.footprints.core.dataaccess.dao.DefinitionVersionDao;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DomainObject;
import com.lorlarix.footprints.core.domain.audittrail.AuditEntryMessage;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.translation.Translatable;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class AuditHelper<T extends DomainObject> implements Translatable {

	private static final Log LOG = LogFactory.getLog();
	
	/**
	 * Injected by Spring; subclasses reach it through getAuditTrailService.
	 */
	@Autowired
	private AuditTrailService _auditTrailService;
	
	/**
	 * Injected, and replaceable through setDefinitionVersionDao; only getItemDefinitionVersion
	 * reads it.
	 */
	@Autowired
	private DefinitionVersionDao _definitionVersionDao;
	
	/* ====================================================================================
	 * 		 GETTERS & SETTERS
	 * ==================================================================================== */
	protected AuditTrailService getAuditTrailService() {
		return _auditTrailService;
	}
	
	public void setDefinitionVersionDao(final DefinitionVersionDao definitionVersionDao) {
		this._definitionVersionDao = definitionVersionDao;
	}
	
	/* ====================================================================================
	 * 		 REMOVE
	 * ==================================================================================== */
	public void auditRemove(final T domainObject, final AggregateDynamicItem dynamicItem) {
		// A null domain object fails here with NullPointerException before any subclass code runs;
		// a null dynamicItem is allowed and only skips the debug line.
		Validate.notNull(domainObject, "domainObject cannot be null");
		if (dynamicItem != null && LOG.isDebugEnabled()) {
			LOG.debug("auditRemove: dynamicItemId = {0}, definitionId = {1}", dynamicItem.getId(), dynamicItem.getDefinitionId());
		}
		final List<? extends AuditEntryMessage> messages = this.getRemoveAuditMessages(domainObject, dynamicItem);
		if (CollectionUtils.isNotEmpty(messages)) {
			_auditTrailService.auditBusinessEvents(messages, dynamicItem);
			// Cleared only after messages were sent, so a remove that yields no message leaves the
			// thread's first record in place.
			AuditActivityHolder.resetFirstAuditActivityRecord();
		}
	}
	
	public void auditRemove(final List<T> domainObjects, final AggregateDynamicItem dynamicItem) {
		// An empty list passes validation and yields no messages, so there is no service call and
		// no reset.
		Validate.notNull(domainObjects, "domainObjects cannot be null");
		if (dynamicItem != null && LOG.isDebugEnabled()) {
			LOG.debug("auditRemove: dynamicItemId = {0}, definitionId = {1}", dynamicItem.getId(), dynamicItem.getDefinitionId());
		}
		final List<AuditEntryMessage> messages = Lists.newArrayList();
		for (T domainObject : domainObjects) {
			// Example: two objects yielding two messages and one message give one service call
			// with three messages, the first object's two coming first.
			messages.addAll(this.getRemoveAuditMessages(domainObject, dynamicItem));
		}
		if (CollectionUtils.isNotEmpty(messages)) {
			_auditTrailService.auditBusinessEvents(messages, dynamicItem);
			AuditActivityHolder.resetFirstAuditActivityRecord();
		}
	}
	
	/**
	 * Subclass hook; an empty result makes the caller skip the service call.
	 */
	public abstract List<? extends AuditEntryMessage> getRemoveAuditMessages(final T domainObject, final AggregateDynamicItem dynamicItem);
	
	/* ====================================================================================
	 * 		 ADD
	 * ==================================================================================== */
	public void auditAdd(final T domainObject, final AggregateDynamicItem dynamicItem) {
		Validate.notNull(domainObject, "domainObject cannot be null");
		if (dynamicItem != null && LOG.isDebugEnabled()) {
			LOG.debug("auditAdd: dynamicItemId = {0}, definitionId = {1}", dynamicItem.getId(), dynamicItem.getDefinitionId());
		}
		// Unlike remove, add and update leave the thread's first audit activity record untouched
		// after sending.
		final List<? extends AuditEntryMessage> messages = this.getAddAuditMessages(domainObject, dynamicItem);
		if (CollectionUtils.isNotEmpty(messages)) {
			_auditTrailService.auditBusinessEvents(messages, dynamicItem);
		}
	}
	
	public void auditAdd(final List<T> domainObjects, final AggregateDynamicItem dynamicItem) {
		Validate.notNull(domainObjects, "domainObjects cannot be null");
		if (dynamicItem != null && LOG.isDebugEnabled()) {
			LOG.debug("auditAdd: dynamicItemId = {0}, definitionId = {1}", dynamicItem.getId(), dynamicItem.getDefinitionId());
		}
		final List<AuditEntryMessage> messages = Lists.newArrayList();
		for (T domainObject : domainObjects) {
			messages.addAll(this.getAddAuditMessages(domainObject, dynamicItem));
		}
		
		if (CollectionUtils.isNotEmpty(messages)) {
			_auditTrailService.auditBusinessEvents(messages, dynamicItem);
		}
	}
	
	public abstract List<? extends AuditEntryMessage> getAddAuditMessages(final T domainObject, final AggregateDynamicItem dynamicItem);

	/* ====================================================================================
	 * 		 UPDATE
	 * ==================================================================================== */
	public void auditUpdate(final T domainObject, final AggregateDynamicItem dynamicItem) {
		Validate.notNull(domainObject, "domainObject cannot be null");
		if (dynamicItem != null && LOG.isDebugEnabled()) {
			LOG.debug("auditUpdate: dynamicItemId = {0}, definitionId = {1}", dynamicItem.getId(), dynamicItem.getDefinitionId());
		}
		final List<? extends AuditEntryMessage> messages = this.getUpdateAuditMessages(domainObject, dynamicItem);
		if (CollectionUtils.isNotEmpty(messages)) {
			_auditTrailService.auditBusinessEvents(messages, dynamicItem);
		}
	}
	
	public void auditUpdate(final List<T> domainObjects, final AggregateDynamicItem dynamicItem) {
		Validate.notNull(domainObjects, "domainObjects cannot be null");
		if (dynamicItem != null && LOG.isDebugEnabled()) {
			LOG.debug("auditUpdate: dynamicItemId = {0}, definitionId = {1}", dynamicItem.getId(), dynamicItem.getDefinitionId());
		}
		final List<AuditEntryMessage> messages = Lists.newArrayList();
		for (T domainObject : domainObjects) {
			messages.addAll(this.getUpdateAuditMessages(domainObject, dynamicItem));
		}
		
		if (CollectionUtils.isNotEmpty(messages)) {
			_auditTrailService.auditBusinessEvents(messages, dynamicItem);
		}
	}
	
	/**
	 * Sends messages that are already built. dynamicItem is checked only when there is at least
	 * one message, so a null item with an empty or null list is accepted without any effect.
	 */
	public void auditMessages(final List<? extends AuditEntryMessage> messages, final AggregateDynamicItem dynamicItem) {
		if (CollectionUtils.isNotEmpty(messages)) {
			Validate.notNull(dynamicItem, "dynamicItem cannot be null");
			_auditTrailService.auditBusinessEvents(messages, dynamicItem);
		}
	}
	
	public abstract List<? extends AuditEntryMessage> getUpdateAuditMessages(final T domainObject, final AggregateDynamicItem dynamicItem);
	
	/* ====================================================================================
	 * 		 SHARED UTILITY FUNCTIONS
	 * ==================================================================================== */
	protected ItemDefinitionVersion getItemDefinitionVersion(final Long definitionId) {
		// Looks up the active version for the definition id and accepts it only if its runtime
		// class equals ItemDefinitionVersion exactly, so an instance of a subclass is rejected
		// just like a missing version.
		final DefinitionVersion definitionVersion = _definitionVersionDao.findActiveVersionByDefinitionId(definitionId);
		if (definitionVersion == null || !definitionVersion.getClass().equals(ItemDefinitionVersion.class)) {
			LOG.debug("ItemDefinitionVersion cannot be found by id = {0}", definitionId);
			// The missing case and the wrong-type case both raise DataAccessServiceException with
			// INVALID_ARGUMENT, carrying the id in the message parameters.
			throw new DataAccessServiceException(
					DataAccessServiceErrorCode.INVALID_ARGUMENT, new Object[] {"ItemDefinitionVersion cannot be found by id = " + definitionId});
		}
		return (ItemDefinitionVersion) definitionVersion;
	}
}
