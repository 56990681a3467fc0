/*
 * Wraps methods annotated with Lock or LockAnd. Each annotation is resolved into a lock state, a
 * lock type and a list of lock objects; LockService is asked to take, force or check those locks
 * before the target runs, and some states release them in a finally block afterwards. State, type,
 * ids and names come from fixed annotation values or from security expressions evaluated against
 * the current Authentication and the intercepted call. Definition versions and item numbers used
 * for container and dynamic-item locks are kept in two LRU caches created at startup, so repeated
 * calls on the same definition skip service lookups.
 */
package com.lorlarix.footprints.core.dataaccess.lock;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lorlarix.footprints.core.caching.CacheConfigurationInfo;
import com.lorlarix.footprints.core.caching.CacheEvictionPolicy;
import com.lorlarix.footprints.core.caching.CacheTransactionMode;
import com.lorlarix.footprints.core.caching.CachingService;
import com.lorlarix.footprints.core.dataaccess.Lockable;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DomainObject;
import com.lorlarix.footprints.core.domain.DomainObjectLock;
import com.lorlarix.footprints.core.domain.DynamicItemDependencies;
import com.lorlarix.footprints.core.domain.DynamicItemLock;
import com.lorlarix.footprints.core.domain.GenericObjectLock;
import com.lorlarix.footprints.core.domain.LockState;
import com.lorlarix.footprints.core.domain.LockType;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ContainerL;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.rule.operation.ContainerDefinitionServiceHolder;
import com.lorlarix.footprints.core.rule.operation.action.DynamicItemServiceHolder;

import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;
import org.springframework.expression.EvaluationContext;
import org.springframework.expression.Expression;
import org.springframework.expression.ExpressionParser;
import org.springframework.security.access.expression.method.DefaultMethodSecurityExpressionHandler;
import org.springframework.security.access.expression.method.MethodSecurityExpressionHandler;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.util.MethodInvocationUtils;

@Aspect
@Order(value = 2)
public class LockAspect {
	/**
	 * Entries in both caches live at most 24 * 60 = 1440 minutes, one day.
	 */
	private static final int TIME_TO_LIVE_IN_MINUTES = 24 * 60;

	private static final int TIME_TO_IDLE_IN_MINUTES = 0;

	private static final int THIRD_PARAM = 3;

	/**
	 * Each cache holds at most 1000 entries, evicting the least recently used.
	 */
	private static final int CACHE_SIZE = 1000;

	/**
	 * Holds LockHelperObject wrappers keyed by lock type plus a definition id, or by "helper" plus
	 * type plus a definition version id.
	 */
	private static final String LIGHT_DEFINITION_CACHE = "LightDefinitionCache";

	/**
	 * Holds item-number strings keyed "definitionId-dynamicItemId"; only non-blank numbers are
	 * stored.
	 */
	private static final String ITEM_NUMBER_CACHE = "ItemNumberCache";

	/**
	 * Supplies the parser and the per-call evaluation context for every annotation expression;
	 * replaceable through setExpressionHandler.
	 */
	private MethodSecurityExpressionHandler _expressionHandler = new DefaultMethodSecurityExpressionHandler();

	@Autowired
	private LockService _lockService;

	@Autowired
	private ContainerDefinitionServiceHolder _definitionService;

	@Autowired
	private DynamicItemServiceHolder _dynamicItemService;

	@Autowired
	private CachingService _cacheService;

	public void setExpressionHandler(MethodSecurityExpressionHandler expressionHandler) {
		_expressionHandler = expressionHandler;
	}

	public void setDynamicItemServiceHolder(DynamicItemServiceHolder dynamicItemServiceHolder) {
		_dynamicItemService = dynamicItemServiceHolder;
	}

	public void setContainerServiceHolder(ContainerDefinitionServiceHolder containerServiceHolder) {
		_definitionService = containerServiceHolder;
	}

	public void setCacheService(CachingService cacheService) {
		_cacheService = cacheService;
	}

	public void setLockService(LockService lockService) {
		_lockService = lockService;
	}

	/**
	 * Runs once after injection, because _cacheService must be set, and creates both caches before
	 * any advised call reads or writes them.
	 */
	@PostConstruct
	private void initCache() {
		_cacheService.createCache(new CacheConfigurationInfo(LIGHT_DEFINITION_CACHE, CacheEvictionPolicy.LRU,
				CACHE_SIZE, TIME_TO_LIVE_IN_MINUTES, TIME_TO_IDLE_IN_MINUTES, CacheTransactionMode.NON_TRANSACTIONAL));
		_cacheService.createCache(new CacheConfigurationInfo(ITEM_NUMBER_CACHE, CacheEvictionPolicy.LRU, CACHE_SIZE,
				TIME_TO_LIVE_IN_MINUTES, TIME_TO_IDLE_IN_MINUTES, CacheTransactionMode.NON_TRANSACTIONAL));
	}

	/**
	 * Advises every method under com.lorlarix.footprints carrying Lock. Type is resolved first,
	 * then applyExpression, then state. If LockService disables locking for this state and user,
	 * or applyExpression gave false, the target just proceeds. Otherwise lock objects are built
	 * and taken before proceeding. If taking them throws, the target never runs and nothing is
	 * released; once it has run, release happens in finally, even when the target throws.
	 */
	@Around(value = "execution (* com.lorlarix.footprints..*.*(..))  && @annotation(lockAnnotation)")
	public Object aroundAnnotatedMethod(ProceedingJoinPoint joinPoint, Lock lockAnnotation) throws Throwable {
		LockType type = getLockType(joinPoint, lockAnnotation);
		Validate.notNull(type, "lock type should be set");

		Boolean mustCheckConditions = null;
		if (StringUtils.isNotBlank(lockAnnotation.applyExpression())) {
			mustCheckConditions = evaluateExpression(joinPoint, lockAnnotation.applyExpression(), Boolean.class);
		}
		// A blank applyExpression, or one evaluating to null, leaves locking allowed; only an
		// explicit false turns it off.
		boolean isAllowedToLock = (mustCheckConditions == null) || mustCheckConditions;

		LockState state = getLockState(joinPoint, lockAnnotation);
		Validate.notNull("lock state should be set");

		// This flag and the locks list are kept for the finally block, so only calls that actually
		// locked reach releaseLocks.
		boolean lockingDisabled = isDisabledToLockForUserAndState(state) || !isAllowedToLock;
		List<DomainObjectLock> locks = Lists.newArrayList();
		if (!lockingDisabled) {
			locks = getLockObjects(joinPoint, lockAnnotation, type);
			lock(type, state, locks);
		}
		Object result;
		try {
			result = joinPoint.proceed();
		} finally {
			if (!lockingDisabled) {
				releaseLocks(type, state, locks);
			}
		}
		return result;
	}

	/**
	 * Applies the single-Lock logic to each entry of the LockAnd array in order, then proceeds
	 * once. Each entry's outcome is stored in maps so the finally block can release what was
	 * taken.
	 */
	@Around(value = "execution (* com.lorlarix.footprints..*.*(..))  && @annotation(lockAnnotationAnd)")
	public Object aroundAnnotatedMethodAnd(ProceedingJoinPoint joinPoint, LockAnd lockAnnotationAnd) throws Throwable {
		// per annotation: lockingDisabled, state, locks, type
		Map<Lock, Object[]> maps = Maps.newHashMap();
		// Annotations compare by value, so two identical Lock entries share one map entry, and the
		// release loop visits it once per entry.
		Object result;
		try {
		// Locks are taken inside the try, so if a later entry fails, the finally block still
		// releases the earlier ones already recorded.
		for (Lock lockAnnotation : lockAnnotationAnd.value()) {
			LockType type = getLockType(joinPoint, lockAnnotation);
			Validate.notNull(type, "lock type should be set");

			Boolean mustCheckConditions = null;
			if (StringUtils.isNotBlank(lockAnnotation.applyExpression())) {
				mustCheckConditions = evaluateExpression(joinPoint, lockAnnotation.applyExpression(), Boolean.class);
			}
			boolean isAllowedToLock = (mustCheckConditions == null) || mustCheckConditions;

			LockState state = getLockState(joinPoint, lockAnnotation);
			Validate.notNull("lock state should be set");

			boolean lockingDisabled = isDisabledToLockForUserAndState(state) || !isAllowedToLock;
			List<DomainObjectLock> locks = Lists.newArrayList();

			if (!lockingDisabled) {
				locks = getLockObjects(joinPoint, lockAnnotation, type);
				lock(type, state, locks);
			}
			// The finally block reads these back by position and casts them, so this order must
			// match the reads below.
			maps.put(lockAnnotation, new Object[] { lockingDisabled, state, locks, type });
		}
		result = joinPoint.proceed();
		} finally {
		for (Lock lockAnnotation : lockAnnotationAnd.value()) {
			Object[] lockObjects = maps.get(lockAnnotation);
			// No entry means this annotation failed before its outcome was stored, so nothing is
			// released for it.
			if (lockObjects != null) {
				boolean lockingDisabled = (Boolean) (lockObjects[0]);
				LockState state = (LockState) lockObjects[1];
				List<DomainObjectLock> locks = (List<DomainObjectLock>) lockObjects[2];
				LockType type = (LockType) lockObjects[3];
				if (!lockingDisabled) {
					releaseLocks(type, state, locks);
				}
			}
		}
		}
		return result;
	}

	private boolean isDisabledToLockForUserAndState(LockState state) {
		return _lockService.isDisabledToLockForUserAndState(state);
	}

	/**
	 * Maps the state to one LockService action. OPEN, DELETE, PUBLISH, VIEW_WITHOUT_UNLOCK,
	 * SILENT_OPEN and BACKGROUND_PROCESS take a lock; UNLOCK forces one; SILENT_DELETE, UPDATE and
	 * EDIT_WITHOUT_UNLOCK call isLockSet, whose return value is not used here. Any other state, or
	 * an UNDEFINED type, does nothing.
	 */
	private void lock(LockType type, LockState state, List<DomainObjectLock> locks) {
		// getLockObjects returns null for an UNDEFINED type, so this guard also covers that case.
		if (CollectionUtils.isEmpty(locks)) {
			return;
		}
		switch (state) {
		case OPEN:
		case DELETE:
		case PUBLISH:
		case VIEW_WITHOUT_UNLOCK:
		case SILENT_OPEN:
		case BACKGROUND_PROCESS:
			switch (type) {
			case UNDEFINED:
				break;
			default:
				_lockService.lock(locks, state);
			}
			break;
		case UNLOCK:
			switch (type) {
			case UNDEFINED:
				break;
			default:
				_lockService.forceLock(locks, state);
			}
			break;
		case SILENT_DELETE:
		case UPDATE:
		case EDIT_WITHOUT_UNLOCK:
			switch (type) {
			case UNDEFINED:
				break;
			default:
				_lockService.isLockSet(locks, state);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Only DELETE and SILENT_DELETE (forceDeleteLock) and PUBLISH and VIEW_WITHOUT_UNLOCK
	 * (deleteLock) release anything after the call. For example, a lock taken for OPEN, or forced
	 * for UNLOCK, is not removed here.
	 */
	private void releaseLocks(LockType type, LockState state, List<DomainObjectLock> locks) {
		if (CollectionUtils.isEmpty(locks)) {
			return;
		}
		switch (state) {
		case DELETE:
		case SILENT_DELETE:
			switch (type) {
			case UNDEFINED:
				return;
			default:
				_lockService.forceDeleteLock(locks, state);
				return;
			}
		case PUBLISH:
		case VIEW_WITHOUT_UNLOCK:
			switch (type) {
			case UNDEFINED:
				return;
			default:
				_lockService.deleteLock(locks, state);
				return;
			}
		default:
			break;
		}
	}

	/**
	 * A fixed state other than UNDEFINED wins. Otherwise lockStateExpression must yield the exact
	 * name of a LockState constant: "OPEN" works, while "open" fails valueOf. A blank expression,
	 * a null result, an unknown name or a name resolving to UNDEFINED all fall back to
	 * defaultState. That value is itself UNDEFINED unless set, and then lock and releaseLocks do
	 * nothing.
	 */
	private LockState getLockState(JoinPoint joinPoint, Lock lockAnnotation) {
		LockState state = lockAnnotation.state();
		LockState defaultState = lockAnnotation.defaultState();
		if (state == null || state.equals(LockState.UNDEFINED)) {
			Validate.notNull(lockAnnotation.lockStateExpression(), "state or lockStateExpression should be set");
			String stateStr = evaluateExpression(joinPoint, lockAnnotation.lockStateExpression(), String.class);
			if (stateStr == null) {
				return defaultState;
			} else {
				try {
					state = LockState.valueOf(stateStr);
				} catch (IllegalArgumentException ex) {
					return defaultState;
				}
			}
		}
		if (state.equals(LockState.UNDEFINED)) {
			return defaultState;
		}
		return state;
	}

	/**
	 * Follows getLockState, but the fallback is always UNDEFINED. A blank, null or unknown type
	 * name gives UNDEFINED, for which no lock objects are built.
	 */
	private LockType getLockType(JoinPoint joinPoint, Lock lockAnnotation) {
		LockType type = lockAnnotation.type();
		LockType defaultType = LockType.UNDEFINED;
		if (type == null || LockType.UNDEFINED.equals(type)) {
			Validate.notNull(lockAnnotation.lockTypeExpression(), "type or lockTypeExpression should be set");
			String typeStr = evaluateExpression(joinPoint, lockAnnotation.lockTypeExpression(), String.class);
			if (typeStr == null) {
				return defaultType;
			} else {
				try {
					type = LockType.valueOf(typeStr);
				} catch (IllegalArgumentException ex) {
					return defaultType;
				}
			}
		}

		return type;
	}

	/**
	 * CONTAINER and DYNAMIC_ITEM have their own builders; every other defined type gets a single
	 * GenericObjectLock.
	 */
	private <T extends DomainObjectLock> List<T> getLockObjects(JoinPoint joinPoint, Lock lockAnnotation,
			LockType type) {
		switch (type) {
		case UNDEFINED:
			return null;
		case CONTAINER:
			return getContainerLock(joinPoint, lockAnnotation, type);
		case DYNAMIC_ITEM:
			return getDynamicItemLock(joinPoint, lockAnnotation, type);
		default:
			return getGenericObjectLock(joinPoint, lockAnnotation, type);
		}
	}

	/**
	 * lockParentKeyExpression must evaluate to a non-null Long, or Validate fails the call before
	 * the target runs. A blank expression also evaluates to null here.
	 */
	private <T extends DomainObjectLock> List<T> getGenericObjectLock(JoinPoint joinPoint, Lock lockAnnotation,
			LockType type) {
		Validate.notNull(lockAnnotation.lockParentKeyExpression(), "lockParentKeyExpression should be set");
		Long lockKey = getLockParentKey(joinPoint, lockAnnotation);
		Validate.notNull(lockKey, "lockParentKeyExpression is null");
		// Stays empty when targetNameExpression is blank or evaluates to a blank string.
		String objectName = "";
		if (lockAnnotation.targetNameExpression() != null) {
			objectName = getTargetDisplayName(joinPoint, lockAnnotation);
		}

		return Lists.newArrayList((T) new GenericObjectLock(lockKey, type, objectName));
	}

	/**
	 * Builds one DynamicItemLock. The definition version comes from getDefinitionVersion and the
	 * item id from dynamicItemIdExpression, which must be non-null. The item number is read from
	 * the item's field whose role is ITEM_NUMBER, trying the cache first.
	 */
	private <T extends DomainObjectLock> List<T> getDynamicItemLock(JoinPoint joinPoint, Lock lockAnnotation,
			LockType type) {
		DomainObject version = getDefinitionVersion(joinPoint, lockAnnotation, type);
		Validate.notNull(lockAnnotation.dynamicItemIdExpression(), "dynamicItemIdExpression cannot be null");
		Long dynamicItemId = evaluateExpression(joinPoint, lockAnnotation.dynamicItemIdExpression(), Long.class);
		Validate.notNull(dynamicItemId, "dynamicItemIdExpression cannot keep null value");

		// A cached LockHelperObject is swapped for the active version of its definition, loaded by
		// definition id, before the item-number field is searched.
		if (version instanceof LockHelperObject) {
			Long id = ((LockHelperObject) version).getDefinition().getId();
			version = _definitionService.getService()
					.getActiveDefinitionVersionByDefinitionId(((LockHelperObject) version).getDefinition().getId());
			Validate.notNull(version, "definition version doesn't exist by definitionId = " + id);
		}
		Validate.isTrue(version instanceof DefinitionVersion, "Definition Version is not found by id "
				+ version.getId());
		DefinitionVersion defVersion = (DefinitionVersion) version;

		// The ITEM_NUMBER field's internal name is the key later used to read the number from the
		// dynamic item's values.
		FieldDefinitionVersion itemNumberFieldDefinitionVersion = ((ItemDefinitionVersion) version)
				.findFieldByFieldRole(FieldRole.ITEM_NUMBER);

		Validate.notNull(itemNumberFieldDefinitionVersion, "item number field not found for definiionVersionId = "
				+ defVersion.getId());

		String itemNumberInternalName = itemNumberFieldDefinitionVersion.getInternalName();
		Validate.notNull(itemNumberInternalName,
				"item number field name not found for definiionVersionId = " + defVersion.getId());
		String itemNumberValue = "";

		// For example, definition id 12 and item id 345 give the key "12-345".
		String cacheKey = defVersion.getDefinition().getId() + "-" + dynamicItemId;

		itemNumberValue = (String) _cacheService.getObject(ITEM_NUMBER_CACHE, cacheKey);
		// A blank cached value counts as a miss. The item is then loaded by version id with
		// view-or-edit permission and no dependencies, and its number is turned into a string.
		// Only a non-blank number is cached, so items without one are reloaded on every call.
		if (StringUtils.isBlank(itemNumberValue)) {
			itemNumberValue = "";
			AggregateDynamicItem dynamicItem = _dynamicItemService.getService().getWithViewOrEditPermission(
					version.getId(), dynamicItemId, DynamicItemDependencies.NO.getFilter());
			Validate.notNull(dynamicItem, "dynamic item cannot be found by id = " + version.getId() + "/"
					+ dynamicItemId);
			Object itemNumber = dynamicItem.getDynamicFieldValue(itemNumberInternalName);
			if (itemNumber != null) {
				itemNumberValue = itemNumber.toString();
			}

			if (StringUtils.isNotBlank(itemNumberValue)) {
				_cacheService.putObject(ITEM_NUMBER_CACHE, cacheKey, itemNumberValue);
			}
		}

		// The lock carries the definition id and the item id, plus the definition's external name
		// and the item number, which may be empty.
		T lock = (T) new DynamicItemLock(defVersion.getDefinition().getId(), dynamicItemId,
				defVersion.getExternalName(), itemNumberValue);
		return Lists.newArrayList(lock);
	}

	/**
	 * A resolved Lockable version yields exactly its own lock object. Otherwise, including when no
	 * key expression resolves, each non-null container found for businessProcessIdExpression adds
	 * one. With no process id the list is empty, and lock and releaseLocks then skip it.
	 */
	private <T extends DomainObjectLock> List<T> getContainerLock(JoinPoint joinPoint, Lock lockAnnotation,
			LockType type) {
		List<T> locks = Lists.newArrayList();
		DomainObject version = getDefinitionVersion(joinPoint, lockAnnotation, type);
		if (version != null && version instanceof Lockable) {
			return Lists.newArrayList((T) (((Lockable) version).getLockObject()));
		}

		List<DefinitionVersion> containers = getContainersByBusinessProcess(joinPoint, lockAnnotation);
		for (DefinitionVersion container : containers) {
			if (container != null) {
				locks.add((T) (((Lockable) container).getLockObject()));
			}
		}
		return locks;
	}

	/**
	 * helperParentKeyExpression, a definition version id, takes precedence; otherwise
	 * lockParentKeyExpression, a definition id, is used. With type CONTAINER, version id 7 caches
	 * under "helperCONTAINER7" and definition id 7 under "CONTAINER7", so the two id spaces never
	 * collide. A cache hit returns the stored wrapper as is. A service miss fails via Validate,
	 * and if neither expression yields an id the result is null.
	 */
	private DomainObject getDefinitionVersion(JoinPoint joinPoint, Lock lockAnnotation, LockType type) {
		DomainObject version = null;
		Long definitionVersionId = getHelperParentKey(joinPoint, lockAnnotation);
		String key = "";
		if (definitionVersionId != null) {
			key = "helper" + type.name() + definitionVersionId;
			version = (DomainObject) _cacheService.getObject(LIGHT_DEFINITION_CACHE, key);
			if (version != null) {
				return version;
			}
			version = getById(type, definitionVersionId);
			Validate.notNull(version, "definition version cannot be found by helperParentKeyExpression = "
					+ definitionVersionId);
		} else {
			if (lockAnnotation.lockParentKeyExpression() != null) {
				Long definitionId = getLockParentKey(joinPoint, lockAnnotation);
				if (definitionId != null) {
					key = type.name() + definitionId;
					version = (DomainObject) _cacheService.getObject(LIGHT_DEFINITION_CACHE, key);
					if (version != null) {
						return version;
					}
					version = getByDefinitionId(type, definitionId);
					Validate.notNull(version, "definition version cannot be found by lockParentKeyExpression = "
							+ definitionId);
				}
			}
		}

		if (version == null) {
			return null;
		}

		// For container locks, a plain definition version is replaced by its container definition
		// version, so both the lock and the cache entry refer to the container.
		if (LockType.CONTAINER.equals(type) && (version instanceof DefinitionVersion)
				&& !(version instanceof ContainerDefinitionVersion)) {
			DefinitionVersion def = (DefinitionVersion) version;
			version = def.getContainerDefinitionVersion();
		}

		// Only fresh lookups reach this point; cache hits returned earlier.
		updateCache(type, version, key);

		return version;
	}

	/**
	 * Stores a LockHelperObject wrapper, not the version itself. For containers, only
	 * ContainerDefinitionVersion or ContainerL results are cached; anything else is left uncached.
	 * For dynamic items, a result that is not an ItemDefinitionVersion throws, so the whole
	 * advised call fails before its target runs.
	 */
	private void updateCache(LockType type, DomainObject version, String key) {
		if (LockType.CONTAINER.equals(type)) {
			if (version instanceof ContainerDefinitionVersion) {
				_cacheService.putObject(LIGHT_DEFINITION_CACHE, key,
						new LockHelperObject((ContainerDefinitionVersion) version));
			}
			if (version instanceof ContainerL) {
				_cacheService.putObject(LIGHT_DEFINITION_CACHE, key, new LockHelperObject((ContainerL) version));
			}
		}
		if (LockType.DYNAMIC_ITEM.equals(type)) {
			if (!(version instanceof ItemDefinitionVersion)) {
				throw new IllegalArgumentException("Item Definition Version cannot be found by id = " + key);
			}
			_cacheService.putObject(LIGHT_DEFINITION_CACHE, key, new LockHelperObject((DefinitionVersion) version));
		}
	}

	/**
	 * Containers try the draft ContainerL first, then the draft definition version; all other
	 * types use the active definition version.
	 */
	private DomainObject getByDefinitionId(LockType type, Long definitionId) {
		DomainObject version;
		if (LockType.CONTAINER.equals(type)) {
			version = _definitionService.getService().getDraftContainerL(definitionId);
			if (version == null) {
				version = _definitionService.getService().getDraftDefinitionVersionByDefinitionId(definitionId);
			}
		} else {
			version = _definitionService.getService().getActiveDefinitionVersionByDefinitionId(definitionId);
		}
		return version;
	}

	/**
	 * Containers first look up a ContainerL by version id; if none is found, or for other types,
	 * the id is loaded as a DefinitionVersion.
	 */
	private DomainObject getById(LockType type, Long definitionVersionId) {
		DomainObject version = null;
		if (LockType.CONTAINER.equals(type)) {
			version = _definitionService.getService().getContainerLByDefinitionVersionId(definitionVersionId);
		}
		if (version == null) {
			version = _definitionService.getService().getById(definitionVersionId, DefinitionVersion.class);
		}
		return version;
	}

	private List<DefinitionVersion> getContainersByBusinessProcess(JoinPoint joinPoint, Lock lockAnnotation) {
		List<DefinitionVersion> containers = Lists.newArrayList();
		Long businessProcessId = getBusinessProcessId(joinPoint, lockAnnotation);
		if (businessProcessId != null) {
			containers = _definitionService.getService().findContainersByBusinessProcessId(businessProcessId);
		}
		return containers;
	}

	/**
	 * Falls back to an empty string when the expression is blank or its result is blank.
	 */
	private String getTargetDisplayName(JoinPoint joinPoint, Lock lockAnnotation) {
		String displayName = "";

		String displayNameByExpression = evaluateExpression(joinPoint, lockAnnotation.targetNameExpression(),
				String.class);
		if (StringUtils.isNotBlank(displayNameByExpression)) {
			return displayNameByExpression;
		}

		return displayName;
	}

	private Long getLockParentKey(JoinPoint joinPoint, Lock lockAnnotation) {
		return evaluateExpression(joinPoint, lockAnnotation.lockParentKeyExpression(), Long.class);
	}

	private Long getHelperParentKey(JoinPoint joinPoint, Lock lockAnnotation) {
		return evaluateExpression(joinPoint, lockAnnotation.helperParentKeyExpression(), Long.class);
	}

	private Long getBusinessProcessId(JoinPoint joinPoint, Lock lockAnnotation) {
		return evaluateExpression(joinPoint, lockAnnotation.businessProcessIdExpression(), Long.class);
	}

	/**
	 * Builds a new method-security evaluation context from the current Authentication and the
	 * intercepted call, so expressions can refer to the call's arguments and the authenticated
	 * user. The expression is parsed again on every call. A blank expression returns null without
	 * parsing, and a result that cannot be converted to clazz throws.
	 */
	private <T> T evaluateExpression(JoinPoint joinPoint, String expression, Class<T> clazz) {
		if (StringUtils.isNotBlank(expression)) {
			Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
			EvaluationContext context = _expressionHandler.createEvaluationContext(authentication,
					createMethodInvocation(joinPoint));
			ExpressionParser expressionParser = _expressionHandler.getExpressionParser();
			Expression newExpression = expressionParser.parseExpression(expression);
			return newExpression.getValue(context, clazz);
		}
		return null;
	}

	/**
	 * The expression handler needs an aopalliance MethodInvocation, so one is rebuilt from the
	 * join point. The method is found by name and parameter types on the target's runtime class,
	 * and the actual call arguments are passed along.
	 */
	private MethodInvocation createMethodInvocation(JoinPoint joinPoint) {
		MethodSignature signature = (MethodSignature) joinPoint.getSignature();
		String methodName = signature.getMethod().getName();
		Object target = joinPoint.getTarget();

		return MethodInvocationUtils.createFromClass(target, target.getClass(), methodName,
				signature.getParameterTypes(), joinPoint.getArgs());
	}
}
