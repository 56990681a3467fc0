/*
 * Base for rule actions whose work is done by a public method marked with RunMethod. The
 * constructor finds and checks that method once, and run() maps the caller's argument array onto
 * its parameters before calling it by reflection. Parameters typed AggregateDynamicItemRuleContext
 * receive the rule context, and each other parameter takes the next value from the array,
 * converted through ArgumentConvertersMatcher when the value does not fit. Reflection failures are
 * rethrown as RuleServiceException with UNEXPECTED_ERROR.
 */
package com.lorlarix.footprints.business.rule.operation.action;

import com.google.common.base.Function;
import com.lorlarix.footprints.core.rule.AggregateDynamicItemRuleContext;
import com.lorlarix.footprints.core.rule.RuleServiceException;
import com.lorlarix.footprints.core.rule.operation.RunMethod;
import com.lorlarix.footprints.core.rule.operation.action.BaseRuleAction;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class AnnotatedRuleAction extends BaseRuleAction {

	private Method _runMethod;

	/**
	 * Injected only after construction, so the constructor cannot use it; only run() does.
	 */
	@Autowired
	private ArgumentConvertersMatcher _argumentConvertersMatcher;

	public AnnotatedRuleAction(String code, String name) {
		super(code, name);
		// getMethods covers public and inherited methods in no fixed order, so with several
		// annotated methods which one is picked is not determined.
		for (Method method : getClass().getMethods()) {
			if (method.getAnnotation(RunMethod.class) != null) {
				_runMethod = method;
				break;
			}
		}
		validateRunMethod();
	}

	private void validateRunMethod() {
		if (_runMethod == null) {
			throw new IllegalArgumentException("No method annotated with RunMethod annotation found");
		}
		if (!_runMethod.getGenericReturnType().equals(boolean.class) &&
				!_runMethod.getGenericReturnType().equals(Void.class) &&
				!_runMethod.getGenericReturnType().equals(Boolean.class) &&
				!_runMethod.getGenericReturnType().equals(void.class)
				) {
			throw new IllegalArgumentException("Supported return types for operation run() method are boolean and void only. But got:" + _runMethod.getGenericReturnType().toString());
		}
		// The count assumes exactly one parameter is the context, e.g. run(ctx, String, Long)
		// needs two exposed arguments.
		if (_runMethod.getGenericParameterTypes().length-1 != getAllArguments().length) {
			throw new IllegalArgumentException("Number of arguments exposed to client differs from argument of run method");
		}
	}

	public void run(AggregateDynamicItemRuleContext versionedDynamicItemRuleContext, Object[] argumentsValues) {
		Type[] paramTypes = _runMethod.getGenericParameterTypes();
		List<Object> argValues = new ArrayList<>();
		Validate.isTrue(argumentsValues.length == paramTypes.length - 1, String.format("Expected number of arguments: %s. Got: %s", paramTypes.length-1, argumentsValues.length));
		int idx = 0;
		// Example: parameters (Context, Long) with values ["5"]; the context goes first, then "5"
		// is not a Long, so the Long converter is applied.
		for (Type type : paramTypes) {
			if (type == AggregateDynamicItemRuleContext.class) {
				argValues.add(versionedDynamicItemRuleContext);
			} else {
				// A non-null value of a fitting type, or null for a non-primitive parameter,
				// passes unchanged; null for a primitive goes to a converter.
				if ((argumentsValues[idx] != null && ((Class) type).isAssignableFrom(argumentsValues[idx].getClass())) ||
						(argumentsValues[idx] == null && !((Class) type).isPrimitive())) {
					argValues.add(argumentsValues[idx]);
				} else {
					Function converter = _argumentConvertersMatcher.findConverter((Class) type);
					argValues.add(converter.apply(argumentsValues[idx]));
				}
				// idx advances only for non-context parameters, keeping it aligned with
				// argumentsValues.
				idx++;
			}
		}
		try {
			_runMethod.invoke(this, argValues.toArray());
		} catch (IllegalAccessException e) {
			throw new RuleServiceException(ErrorCode.UNEXPECTED_ERROR, e);
		} catch (InvocationTargetException e) {
			throw new RuleServiceException(ErrorCode.UNEXPECTED_ERROR, e);
		}
	}
}
