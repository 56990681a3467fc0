/*
 * SYSTEM exports only internal elements, while SUBSET exports every given value.
 */
package com.lorlarix.footprints.core.translation;

public enum TranslationExportType 
{
	SYSTEM,
	SUBSET
}
