package com.lorlarix.footprints.core.translation;

/**
 * This interface is for enums that has more than one attribute that
 * has to be translated, such as description and mouse over.
 * 
 * This Enums are expected to have {@link EnumTranslationId} with
 * the corresponding translation to all the enum constants.
 * 
 * The enums implementing this interface must also provide with
 * a method to allow to identify the attributes from the enum
 * with its corresponding translation id mapped to it.
 * 
 * 
 */
public interface MultipleNameTranslatableEnum extends TranslatableEnum {
	//the enums that needs this sort of approach doesn't have it complicated, so attributes
	//can be simple string constants.
	
	/**
	 * @return An array with all the attribute names that can be translated for each enum constant.
	 * 
	 * Expected: for on attribute name such as "myAttribute", the corresponding
	 * translation id must be <code>EnumTranslationId.value() + "." + "myAttribute"</code>
	 */
	String[] getTranslatableAttributeNames();
}
