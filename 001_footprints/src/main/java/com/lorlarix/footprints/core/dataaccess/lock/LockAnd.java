/*
 * Lets one method carry several Lock settings; LockAspect takes them in array order before the
 * call and releases them afterwards.
 */
package com.lorlarix.footprints.core.dataaccess.lock;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = { ElementType.METHOD })
@Retention(value = RetentionPolicy.RUNTIME)
@Inherited
public @interface LockAnd {
	Lock[] value();
}
