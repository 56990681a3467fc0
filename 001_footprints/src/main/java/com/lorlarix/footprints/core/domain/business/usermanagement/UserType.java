/*
 * Lists four user roles, each with a description that doubles as its display name, plus a
 * translation key from its annotation. getId returns the constant name, and valueOfIgnoreCase
 * parses names without regard to case.
 */
package com.lorlarix.footprints.core.domain.business.usermanagement;

import com.lorlarix.footprints.core.translation.EnumTranslationId;
import com.lorlarix.footprints.core.translation.TranslatableEnum;

import org.apache.commons.lang3.StringUtils;

public enum UserType implements TranslatableEnum{
	
	@EnumTranslationId("user.type.agent")
	AGENT("Agent Role"),

	@EnumTranslationId("user.type.customer")
	CUSTOMER("Customer Role"),

	@EnumTranslationId("user.type.cmdb")
	CMDB("CMDB Role"),

	@EnumTranslationId("user.type.guest")
	GUEST("Guest Role");

    private final String _description;
	
	public String getDescription(){
		return  _description;
	}
	
	UserType( String description ) {
        _description = description;
    }
	
	@Override
	public Object getId() {
		return name();
	}
	
	@Override
	public String getName() {
		return getDescription();
	}

    /**
     * Upper-cases the input before valueOf, so "agent" or "Agent" both give AGENT. An unknown name
     * throws IllegalArgumentException. For null, upperCase returns null and valueOf throws
     * NullPointerException.
     */
    public static UserType valueOfIgnoreCase(String name){
        String typeName = StringUtils.upperCase(name);
        return UserType.valueOf(typeName);
    }
}
