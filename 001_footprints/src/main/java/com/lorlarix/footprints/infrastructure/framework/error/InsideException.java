package com.lorlarix.footprints.infrastructure.framework.error;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This is a marker annotation for marking variables inside applications
 * that when an application exception is encountered (and logged), that
 * object should NOT be logged as a parameter of the Error Code.
 * 
 * In most cases, a variable does not need to be marked with this annotation.
 * A great many parameter objects contain business information that should 
 * be included with the exception so that engineers have better clues
 * when a problem is encountered.
 * 
 * But some objects, particularly variables that reference container 
 * objects, contain many other contained variables. It would go to 
 * the extreme if we were to include all of that data into a log. For
 * those variables that are referenced, mark them with this annotation.
 *
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface InsideException
{

}
