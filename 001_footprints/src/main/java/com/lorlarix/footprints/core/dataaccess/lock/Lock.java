/*
 * Declares, on a method, which lock to take around its call. State and type can be given directly,
 * or as Spring expressions over the call's arguments. Further expressions supply keys, ids and a
 * display name.
 */
package com.lorlarix.footprints.core.dataaccess.lock;

import com.lorlarix.footprints.core.domain.LockState;
import com.lorlarix.footprints.core.domain.LockType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = { ElementType.METHOD })
@Retention(value = RetentionPolicy.RUNTIME)
@Inherited
public @interface Lock {
	LockState state() default LockState.UNDEFINED;

	LockType type() default LockType.UNDEFINED;

	LockState defaultState() default LockState.UNDEFINED;

	// Blank means locking always applies; otherwise a Boolean expression where only false skips
	// locking for that call.
	String applyExpression() default "";

	String helperParentKeyExpression() default "";

	String lockParentKeyExpression() default "";

	String businessProcessIdExpression() default "";

	String dynamicItemIdExpression() default "";

	String lockStateExpression() default "";

	String lockTypeExpression() default "";

	String targetNameExpression() default "";
}
