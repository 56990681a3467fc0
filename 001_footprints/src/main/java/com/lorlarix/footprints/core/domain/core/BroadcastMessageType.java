/*
 * Two message kinds, each with a fixed numeric id, a display name returned by getName, and a
 * translation key given by EnumTranslationId.
 */
package com.lorlarix.footprints.core.domain.core;

import com.lorlarix.footprints.core.translation.EnumTranslationId;
import com.lorlarix.footprints.core.translation.TranslatableEnum;

public enum BroadcastMessageType implements TranslatableEnum {

	/**
	 * The ids 0 and 1 are stored values, not ordinals, so reordering the constants keeps getId
	 * stable.
	 */
	@EnumTranslationId( "rules.messagetype.template" )
	TEMPLATE( 0, "Template" ),
	
	@EnumTranslationId( "rules.messagetype.simpletext" )
	SIMPLE_TEXT( 1, "Simple text" );
	
	private final Integer _id;
	private final String _displayName;
	
	@Override
	public Integer getId() {
		return _id;
	}

	@Override
	public String getName() {
		return _displayName;
	}

	BroadcastMessageType( Integer id, String displayName ) {
		_id = id;
		_displayName = displayName;
	}
	
}
