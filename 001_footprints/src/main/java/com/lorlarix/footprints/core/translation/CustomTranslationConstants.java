/*
 * Groups the custom translation namespace key with an enum that maps each translatable field name,
 * such as "helpText", to the string usage type its translation is stored under; the private
 * constructor prevents instances.
 */
package com.lorlarix.footprints.core.translation;

import com.lorlarix.footprints.core.domain.core.StringUsageType;

/**
 * 
 * Contains Custom Translation constants.
 *   
 *
 */
public final class CustomTranslationConstants {
	
	/** Object namespace */
	public static final String CUSTOM_TRANSLATION_NAMESPACE = "custom_translation";
	
	/** List with all available string usage types for custom translation */
	public static enum CustomTranslationFields {
		SINGULAR_NAME("singularName", StringUsageType.SINGULAR_NAME),
		PLURAL_NAME("pluralName", StringUsageType.PLURAL_NAME),
		DEFAULT_VALUE("defaultValue", StringUsageType.DATA_VALUE),
		MOUSE_OVER_TEXT("mouseOverText", StringUsageType.TOOL_TIP),
		HELP_TEXT("helpText", StringUsageType.HELP);
		
		CustomTranslationFields(String name, StringUsageType usageType) {
			_name = name;
			_usageType = usageType;
		}
		
		private String _name;
		
		public String getName() {
			return _name;
		}
		
		/**
		 * Package-private setters change the shared enum constant itself, so a change is seen by
		 * every caller of getName or getUsageType for the rest of the run.
		 */
		void setName(String name) {
			_name = name;
		}
		
		private StringUsageType _usageType;
		
		public StringUsageType getUsageType() {
			return _usageType;
		}
		
		void setUsageType(StringUsageType usageType) {
			_usageType = usageType;
		}
	}

	/**
	 * Class hasn't instances.
	 */
	private CustomTranslationConstants() {
		
	}
}
