/*
 * Translatable names for the three view variants, each tied to the ViewType it renders on. Both
 * web variants map to DESKTOP.
 */
package com.lorlarix.footprints.core.domain.business;

import com.lorlarix.footprints.core.translation.EnumTranslationId;
import com.lorlarix.footprints.core.translation.TranslatableEnum;

public enum ViewNameType
implements TranslatableEnum
{
	@EnumTranslationId("viewtypename.agent_web")
	AGENT_WEB("Agent Web", ViewType.DESKTOP),
	@EnumTranslationId("viewtypename.agent_mobile")
	AGENT_MOBILE("Agent Mobile", ViewType.MOBILE),
	@EnumTranslationId("viewtypename.customer_web")
	CUSTOMER_WEB("Customer Web", ViewType.DESKTOP);

	private ViewType _viewType;
	private String	 _name;

	public ViewType getViewType() {
		return _viewType;
	}

	@Override
	public String getName() {
		return _name;
	}
	
	ViewNameType(final String name, final ViewType type) {
		_name = name;
		_viewType = type;
	}

	/**
	 * Returns the constant name, e.g. "AGENT_WEB", not the display name "Agent Web".
	 */
	@Override
	public String getId() {
		return name();
	}
}
