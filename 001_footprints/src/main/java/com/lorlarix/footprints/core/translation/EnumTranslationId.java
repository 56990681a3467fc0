package com.lorlarix.footprints.core.translation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation is placed in all the constants of all {@link TranslatableEnum} enums.
 * 
 * Each constant contains the translation id of the constant as value.
 * 
 * 
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface EnumTranslationId {
	// The translation element name of this constant. Attribute ids of MultipleNameTranslatableEnum
	// extend it with "." and the attribute name.
	String value();
}
