package com.lorlarix.footprints.core.translation;

/**
 * Identifies an enum as translatable. 
 * 
 * Works in two ways:
 * 1. It acts as a general identifier already not referred to
 * 		the persistence layer but the enum java type
 * 		(these two refer to the same enum:
 * 		 type.getClass().getName() & type.class.getName()
 * 		 while this is ok:
 * 		 type.getClass().getSimpleName() & type.class.getSimpleName()
 * 		 it is not recommended to use this version of the name for god 
 * 		 qualified additional attributes, if needed, such as description
 * 		 or alternate name). So the name is a general identifier to use
 * 		 in different context or as a base for the direct translation name.
 * 
 * 2. It has additional attributes as descriptions and alternate names that
 * 		can be translated both for direct user or indirect purposes
 * 
 * 
 */
public interface TranslatableEnum {

	/**
	 * @return Object
	 */
	Object getId();
	
	/**
	 * This is the type lookup name.
	 * 
	 * It implicitly references a direct lookup value from the db, but
	 * it is a general purpose identifier. Is the one from which the
	 * basic key for the translation service is composed when the direct
	 * translation has multiple versions of its name.
	 * 
	 * @return String
	 */
	String getName(); //cannot be translated except when translation services is created. Name should be considered as ID of the Enum.

}
