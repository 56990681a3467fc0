/*
 * Defines the three choices for when a team gets email notifications. Each constant carries a
 * display name, a description and a translation key from its annotation. getById turns a stored
 * integer back into a constant by its ordinal position, and getId returns the constant's declared
 * name, so integer ids depend on declaration order.
 */
package com.lorlarix.footprints.core.domain.business.usermanagement;

import com.lorlarix.footprints.core.translation.EnumTranslationId;
import com.lorlarix.footprints.core.translation.TranslatableEnum;

public enum TeamEmailNotificationType implements TranslatableEnum{

    @EnumTranslationId("team.emailnotificationtype.always")
    ALWAYS("Always","Always"),
	
    @EnumTranslationId("team.emailnotificationtype.noindividualsasigned") 
    NO_INDIVIDUALS_ASIGNED("Only when no individual agents are assigned","Only when no individual agents are assigned"),
	
    @EnumTranslationId("team.emailnotificationtype.never")
    NEVER("Never","Never");

	private final String _name;
	private final String _description;
	
	TeamEmailNotificationType(String name, String description) {
        _name=name;
        _description=description;
    }

    @Override
    public String getName() {
        return _name;
    }
    public String getDescription() {
        return _description;
    }
    /**
     * Matches typeId against each constant's ordinal, so 0 gives ALWAYS, 1 gives
     * NO_INDIVIDUALS_ASIGNED and 2 gives NEVER. Any other value, negative ones included, falls
     * through the loop and throws IllegalArgumentException. Inserting or reordering constants
     * shifts every id after the change.
     */
    public static TeamEmailNotificationType getById(int typeId){
    	for (TeamEmailNotificationType d : values())
    		if(d.ordinal()==typeId)
    			return d;
    	throw new IllegalArgumentException("No enum const with id=" + typeId + ".");
    }
    @Override
    public String getId(){
    	return name();
    }
 }
