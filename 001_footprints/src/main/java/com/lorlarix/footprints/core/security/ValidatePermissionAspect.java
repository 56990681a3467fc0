/*
 * Runs before each bean method in the com.lorlarix.footprints packages that carries one of the
 * permission annotations, and turns each annotation into allow, refuse or does-not-apply. For each
 * annotation, check builds a fresh SpEL context from the join point's target, method and
 * arguments, and loads the definition version. It then tests only the first permission kind that
 * is set, in the order system, analytics, container, item. The single and "and" forms refuse only
 * on an explicit false, while the "or" form passes on the first true.
 */
package com.lorlarix.footprints.core.security;

import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.rule.operation.ContainerDefinitionServiceHolder;
import com.lorlarix.footprints.core.security.permission.ContainerPermission;
import com.lorlarix.footprints.core.security.permission.ItemPermission;
import com.lorlarix.footprints.core.security.permission.ServiceAnalyticsPermission;
import com.lorlarix.footprints.core.security.permission.SystemPermission;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.expression.MethodBasedEvaluationContext;
import org.springframework.core.DefaultParameterNameDiscoverer;
import org.springframework.core.ParameterNameDiscoverer;
import org.springframework.core.annotation.Order;
import org.springframework.expression.EvaluationContext;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.stereotype.Component;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Enforces {@link ValidatePermission}, {@link ValidatePermissionAnd} and {@link ValidatePermissionOr}
 * on the beans' methods through the {@link SecurityUtils} checks. The expressions are SpEL over the
 * method's arguments (by name, and as #a0/#p0); the definition version that
 * definitionVersionIdExpression names is available to the other expressions as #definitionVersion.
 * A permission whose applyExpression is false is not checked (and, in an "or", does not count).
 * A refused call gets a {@link SecurityServiceException} with {@link SecurityServiceErrorCode#ACCESS_DENIED}.
 */
@Aspect
@Component
@Order(value = 1)
public class ValidatePermissionAspect {

	static final String DEFINITION_VERSION_VARIABLE = "definitionVersion";

	/**
	 * One parser serves every call; evaluate parses the expression text again each time, since
	 * nothing is cached here.
	 */
	private final ExpressionParser _parser = new SpelExpressionParser();

	/**
	 * Supplies the parameter names that make arguments reachable as #name; the #a0/#p0 forms work
	 * without it.
	 */
	private final ParameterNameDiscoverer _parameterNameDiscoverer = new DefaultParameterNameDiscoverer();

	/**
	 * getService may return null, in which case no definition version is loaded and
	 * #definitionVersion is null.
	 */
	@Autowired
	private ContainerDefinitionServiceHolder _containerDefinitionServiceHolder;

	/**
	 * The pointcut binds the annotation instance, so its attributes are read per call. A null
	 * result from check (not applicable) lets the call proceed.
	 */
	@Before(value = "execution (* com.lorlarix.footprints..*.*(..)) && @annotation(validatePermission)")
	public void validate(final JoinPoint joinPoint, final ValidatePermission validatePermission) {
		Boolean allowed = check(joinPoint, validatePermission);
		if (Boolean.FALSE.equals(allowed)) {
			throw new SecurityServiceException(SecurityServiceErrorCode.ACCESS_DENIED);
		}
	}

	/**
	 * The first false refuses, so later entries are not evaluated. Entries that do not apply are
	 * skipped, and an empty list passes.
	 */
	@Before(value = "execution (* com.lorlarix.footprints..*.*(..)) && @annotation(validatePermissionAnd)")
	public void validateAnd(final JoinPoint joinPoint, final ValidatePermissionAnd validatePermissionAnd) {
		for (ValidatePermission validatePermission : validatePermissionAnd.value()) {
			if (Boolean.FALSE.equals(check(joinPoint, validatePermission))) {
				throw new SecurityServiceException(SecurityServiceErrorCode.ACCESS_DENIED);
			}
		}
	}

	@Before(value = "execution (* com.lorlarix.footprints..*.*(..)) && @annotation(validatePermissionOr)")
	public void validateOr(final JoinPoint joinPoint, final ValidatePermissionOr validatePermissionOr) {
		// Tracks whether any entry applied at all. Example: entries giving null then false set it
		// and refuse; entries giving null then null leave it false, and the call goes through.
		boolean anyChecked = false;
		for (ValidatePermission validatePermission : validatePermissionOr.value()) {
			Boolean allowed = check(joinPoint, validatePermission);
			if (Boolean.TRUE.equals(allowed)) {
				return;
			}
			anyChecked |= allowed != null;
		}
		if (anyChecked) {
			throw new SecurityServiceException(SecurityServiceErrorCode.ACCESS_DENIED);
		}
	}

	/**
	 * @return true if allowed, false if refused, null if the permission does not apply to this call
	 */
	Boolean check(final JoinPoint joinPoint, final ValidatePermission annotation) {
		// A new context per annotation, so a #definitionVersion set for one entry of an and/or
		// list never carries into the next.
		EvaluationContext context = createContext(joinPoint);
		DefinitionVersion definitionVersion = null;
		if (StringUtils.isNotBlank(annotation.definitionVersionIdExpression())) {
			Long definitionVersionId = evaluate(context, annotation.definitionVersionIdExpression(), Long.class);
			// A null id or a missing service leaves definitionVersion null instead of failing.
			if (definitionVersionId != null && _containerDefinitionServiceHolder.getService() != null) {
				definitionVersion = _containerDefinitionServiceHolder.getService().getById(definitionVersionId, DefinitionVersion.class);
			}
		}
		// Set before applyExpression is evaluated, so the apply condition can already test the
		// loaded version.
		context.setVariable(DEFINITION_VERSION_VARIABLE, definitionVersion);
		// A blank applyExpression means always apply; otherwise only an explicit true applies, so
		// a null result also skips the permission.
		if (StringUtils.isNotBlank(annotation.applyExpression())
				&& !Boolean.TRUE.equals(evaluate(context, annotation.applyExpression(), Boolean.class))) {
			return null;
		}

		// Only the first kind that is not UNDEFINED counts; an annotation with both system and
		// container set checks only the system permission.
		if (annotation.system() != SystemPermission.UNDEFINED) {
			return SecurityUtils.hasSystemPermission(annotation.system());
		}
		if (annotation.analytics() != ServiceAnalyticsPermission.UNDEFINED) {
			return SecurityUtils.hasServiceAnalyticsPermission(annotation.analytics());
		}
		if (annotation.container() != ContainerPermission.UNDEFINED) {
			// Without a definition version the container id passed is null.
			return SecurityUtils.hasContainerPermission(getContainerDefinitionId(definitionVersion), annotation.container());
		}
		if (annotation.item() != ItemPermission.UNDEFINED) {
			// An item check needs the version: a missing one throws a NullPointerException with
			// this message instead of returning false.
			Validate.notNull(definitionVersion, "No item definition version found by definitionVersionIdExpression %s",
					annotation.definitionVersionIdExpression());
			ItemDefinitionVersion itemDefinitionVersion = (ItemDefinitionVersion) definitionVersion;
			Long dynamicItemId = evaluate(context, annotation.dynamicItemIdExpression(), Long.class);
			@SuppressWarnings("unchecked")
			Map<String, Object> values = evaluate(context, annotation.dynamicItemValuesExpression(), Map.class);
			// With neither a dynamic item id nor values, the check is on the item definition as a
			// whole; otherwise it is on the concrete item given by id or values.
			if (dynamicItemId == null && values == null) {
				return SecurityUtils.hasItemDefinitionPermission(annotation.item(), itemDefinitionVersion);
			}
			return SecurityUtils.hasItemPermission(getContainerDefinitionId(itemDefinitionVersion),
					itemDefinitionVersion.getDefinition(), annotation.item(), dynamicItemId, values);
		}
		// No permission kind set is treated like a permission that does not apply.
		return null;
	}

	/**
	 * A container version gives its own definition id; any other version is resolved through its
	 * container definition version.
	 */
	private static Long getContainerDefinitionId(final DefinitionVersion definitionVersion) {
		if (definitionVersion == null) {
			return null;
		}
		if (definitionVersion instanceof ContainerDefinitionVersion) {
			return definitionVersion.getDefinition().getId();
		}
		return definitionVersion.getContainerDefinitionVersion().getDefinition().getId();
	}

	private EvaluationContext createContext(final JoinPoint joinPoint) {
		Method method = ((MethodSignature) joinPoint.getSignature()).getMethod();
		// the implementation's method carries the parameter names
		method = AopUtils.getMostSpecificMethod(method, AopUtils.getTargetClass(joinPoint.getTarget()));
		// The target bean is the root object, so expressions can also reach its properties.
		return new MethodBasedEvaluationContext(joinPoint.getTarget(), method, joinPoint.getArgs(), _parameterNameDiscoverer);
	}

	/**
	 * Blank expressions yield null instead of a parse error. A non-blank one is converted to the
	 * requested type, and a value that cannot convert raises a SpEL exception.
	 */
	private <T> T evaluate(final EvaluationContext context, final String expression, final Class<T> type) {
		if (StringUtils.isBlank(expression)) {
			return null;
		}
		return _parser.parseExpression(expression).getValue(context, type);
	}

}
