/*
 * Defines the five lifecycle events, each with a numeric id, a code and a caption. Callers turn a
 * stored id or code back into a constant by scanning values() in declaration order.
 */
package com.lorlarix.footprints.business.analytics.lifecycle;

import com.lorlarix.footprints.core.translation.EnumTranslationId;
import com.lorlarix.footprints.core.translation.TranslatableEnum;

public enum LifeCycleEvent implements TranslatableEnum
{
	@EnumTranslationId( "analytics.lifecycleevent.created" )
	CREATED(			1, "CREATED",				"Created"					),

	@EnumTranslationId( "analytics.lifecycleevent.activated" )
	ACTIVATED(			2, "ACTIVATED",				"Activated"					),

	@EnumTranslationId( "analytics.lifecycleevent.responded" )
	RESPONDED(			3, "RESPONDED",				"Responded"					),

	@EnumTranslationId( "analytics.lifecycleevent.resolved" )
	RESOLVED(			4, "RESOLVED",				"Resolved"					),

	@EnumTranslationId( "analytics.lifecycleevent.closed" )
	CLOSED(				5, "CLOSED",				"Closed"					);

	private Integer	_id;
	private String	_caption;
	private String	_code;

	private LifeCycleEvent( Integer id, String code, String caption )
	{
		_id 		= id;
		_code 		= code;
		_caption 	= caption;
	}

	/**
	 * Returns the numeric id, not the code, so string concatenation or logging shows "3" for
	 * RESPONDED.
	 */
	public String toString()
	{
		return _id.toString();
	}
	
	public Integer getId() {
		return _id;
	}

	public String getName() {
		return _caption;
	}
	
	public String getCaption() {
		return _caption;
	}

	public String getCode() {
		return _code;
	}
	
	/**
	 * Compares with equals on the boxed id, so a null id or an unknown id such as 6 yields null
	 * rather than an exception.
	 */
	public static LifeCycleEvent getById( Integer id )
	{
		for( LifeCycleEvent event: LifeCycleEvent.values() )
		{
			if( event.getId().equals( id ) )
				return event;
		}
		return null;
	}
	
	/**
	 * A null or unmatched code also falls through the loop and returns null.
	 */
	public static LifeCycleEvent getByCode( String code )
	{
		for( LifeCycleEvent event: LifeCycleEvent.values() )
		{
			if( event.getCode().equals( code ) )
				return event;
		}
		return null;
	}
}
