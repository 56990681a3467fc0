/*
 * Runs before any method under the com.lorlarix.footprints packages that carries @Licensed, and
 * checks the license entitlement for the annotated item type and operation. The subtypes come from
 * the annotation's literal list, or from Spring Expression Language evaluated against the current
 * authentication and a method invocation rebuilt from the join point. The operation then selects
 * one of four EntitlementHelper checks. An exception thrown by a check escapes the before-advice,
 * so the intercepted method does not run.
 */
package com.lorlarix.footprints.core.licensing;

import java.util.ArrayList;
import java.util.List;

import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.lang3.ArrayUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.core.annotation.Order;
import org.springframework.expression.EvaluationContext;
import org.springframework.expression.Expression;
import org.springframework.expression.ExpressionParser;
import org.springframework.security.access.expression.method.DefaultMethodSecurityExpressionHandler;
import org.springframework.security.access.expression.method.MethodSecurityExpressionHandler;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.util.MethodInvocationUtils;

/**
 * Adds a very thin layer of security to Service items that have been annotated with @Licensed.
 *
 */
@Aspect
@Order(1)
public class LicensingAspect {

	/**
	 * One handler serves every evaluation, supplying both the expression parser and the evaluation
	 * contexts with the default Spring method-security variables and functions.
	 */
	private MethodSecurityExpressionHandler _expressionHandler = new DefaultMethodSecurityExpressionHandler();


    @Before("execution (* com.lorlarix.footprints..*.*(..))  && @annotation(licensed)")
    public void validateLicense(JoinPoint jp, Licensed licensed) {

    	String[] subtypes;
    	// A non-empty subtypesExpression takes precedence, so when both are set only the
    	// expressions are evaluated and the literal subtypes are ignored.
    	if (ArrayUtils.isNotEmpty(licensed.subtypesExpression()))
    	{
    		subtypes = evaluateExpression(jp, licensed.subtypesExpression());
    	}
    	else
    	{
    		subtypes = licensed.subtypes();
    	}

    	switch (licensed.operation())
    	{
	    	case CREATION:
				EntitlementHelper.validateEntitlementCreation(licensed.itemType(), subtypes);
	    		break;

	    	case EXTRACTION:
				EntitlementHelper.validateEntitlementAccess(licensed.itemType(), subtypes);
				break;

	    	case MODIFICATION:
				EntitlementHelper.validateEntitlementModification(licensed.itemType(), subtypes);
	    		break;

	    	case NESTED_ACCESS:
				EntitlementHelper.validateEntitlementNestedAccess(licensed.itemType(), subtypes);
	    		break;

	    	default:
	    		throw new IllegalArgumentException("Operation type '" + licensed.operation() + "' is not supported!");
    	}
    }


    /**
     * Given a join point and a set of expressions, returns an array of strings that represents the value of each
     * evaluated expression.
     *
     * @param joinPoint The JoinPoint being intercepted and validated.
     * @param subtypesExpressions An array of subtype expressions.
     * @return An array of strings representing the value of each resolved expression.
     */
    private String[] evaluateExpression(JoinPoint joinPoint,
			String[] subtypesExpressions) {

    	// A null or empty array skips evaluation and yields an empty array rather than null.
    	if (ArrayUtils.isNotEmpty(subtypesExpressions))
    	{
    		List<String> subtypes = new ArrayList<String>();
    		for (String subtypeExpression : subtypesExpressions)
    		{
	            Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
	            // The context is rebuilt for each expression from the current authentication and
	            // the intercepted call, so expressions can refer to that call.
	            EvaluationContext context = _expressionHandler.createEvaluationContext(authentication, createMethodInvocation(joinPoint));

	            ExpressionParser expressionParser = _expressionHandler.getExpressionParser();
	            Expression expression = expressionParser.parseExpression(subtypeExpression);
	            // Each result is converted to String, keeping input order with one entry per
	            // expression; for example, two expressions give a two-element array.
	            subtypes.add(expression.getValue(context, String.class));
    		}

    		return subtypes.toArray(new String[subtypes.size()]);
    	}

        return new String[0];
	}


    private MethodInvocation createMethodInvocation(JoinPoint joinPoint) {
        MethodSignature signature = (MethodSignature) joinPoint.getSignature();
        String methodName = signature.getMethod().getName();

        Object target = joinPoint.getTarget();

        // The method is located on the target's runtime class by name and the signature's
        // parameter types, and the join point's actual arguments are attached.
        return MethodInvocationUtils.createFromClass(target, target.getClass(), methodName, signature.getParameterTypes(), joinPoint.getArgs());
    }
}
