/*
 * Lists the reporting metrics for lifecycle analytics, each identified by a string code that
 * serves as its id, its toString and its lookup key. The constants pair a per-period count with a
 * cumulative variant for each of the five events, and add open-item and carry-over figures.
 * getMetrics assembles a selectable subset in a fixed order, getNonBaseMetrics returns only the
 * four open-item metrics, and getByCode maps a stored code back to its constant.
 */
package com.lorlarix.footprints.business.analytics.lifecycle;

import com.lorlarix.footprints.core.translation.EnumTranslationId;
import com.lorlarix.footprints.core.translation.TranslatableEnum;

import java.util.ArrayList;
import java.util.List;

public enum LifeCycleMetric implements TranslatableEnum
{
	@EnumTranslationId( "analytics.lifecyclemetric.created" )
	CREATED(							"CREATED", 						"Created"					),

	@EnumTranslationId( "analytics.lifecyclemetric.created_cumulative" )
	CREATED_CUMULATIVE(					"CREATED_CUMULATIVE", 			"Created (Cumulative)"		),

	@EnumTranslationId( "analytics.lifecyclemetric.acivated" )
	ACTIVATED(							"ACTIVATED", 					"Activated"					),

	@EnumTranslationId( "analytics.lifecyclemetric.acivated_cumulative" )
	ACTIVATED_CUMULATIVE(				"ACTIVATED_CUMULATIVE", 		"Activated (Cumulative)"	),

	@EnumTranslationId( "analytics.lifecyclemetric.responded" )
	RESPONDED(							"RESPONDED", 					"Responded"					),

	@EnumTranslationId( "analytics.lifecyclemetric.responded_cumulative" )
	RESPONDED_CUMULATIVE(				"RESPONDED_CUMULATIVE", 		"Responded (Cumulative)"	),

	@EnumTranslationId( "analytics.lifecyclemetric.resolved" )
	RESOLVED(							"RESOLVED", 					"Resolved"					),

	@EnumTranslationId( "analytics.lifecyclemetric.resolved_cumulative" )
	RESOLVED_CUMULATIVE(				"RESOLVED_CUMULATIVE", 			"Resolved (Cumulative)"		),

	@EnumTranslationId( "analytics.lifecyclemetric.closed" )
	CLOSED(								"CLOSED", 						"Closed"					),

	@EnumTranslationId( "analytics.lifecyclemetric.closed_cumulative" )
	CLOSED_CUMULATIVE(					"CLOSED_CUMULATIVE", 			"Closed (Cumulative)"		),

	@EnumTranslationId( "analytics.lifecyclemetric.active" )
	ACTIVE(								"ACTIVE", 						"Active"					),

	@EnumTranslationId( "analytics.lifecyclemetric.activated_unclosed" )
	ACTIVATED_UNCLOSED(					"ACTIVATED_UNCLOSED", 			"Activated Unclosed"		),

	@EnumTranslationId( "analytics.lifecyclemetric.unresolved" )
	UNRESOLVED(							"UNRESOLVED", 					"Unresolved"				),

	@EnumTranslationId( "analytics.lifecyclemetric.unclosed" )
	UNCLOSED(							"UNCLOSED", 					"Unclosed"					),

	@EnumTranslationId( "analytics.lifecyclemetric.initial_carry_over_unresolved" )
	INITIAL_CARRY_OVER_UNRESOLVED(		"INITIAL_CARRY_OVER_UNRESOLVED", "Initial Carry Over Unresolved"	),

	@EnumTranslationId( "analytics.lifecyclemetric.initial_carry_over_unclosed" )
	INITIAL_CARRY_OVER_UNCLOSED(		"INITIAL_CARRY_OVER_UNCLOSED", 	"Initial Carry Over Unclosed"		),

	@EnumTranslationId( "analytics.lifecyclemetric.carry_over_unresolved" )
	CARRY_OVER_UNRESOLVED(				"CARRY_OVER_UNRESOLVED", 		"Carry Over Unresolved"		),

	@EnumTranslationId( "analytics.lifecyclemetric.carry_over_unclosed" )
	CARRY_OVER_UNCLOSED(				"CARRY_OVER_UNCLOSED", 			"Carry Over Unclosed"		);

	/**
	 * Each code equals its constant's name, so getByCode(x) and valueOf(x) find the same constant
	 * for any listed code, though valueOf throws on unknown input where getByCode returns null.
	 */
	private String	_code;
	private String	_caption;

	private LifeCycleMetric( String code, String caption )
	{
		_code 		= code;
		_caption 	= caption;
	}

	public String toString()
	{
		return _code;
	}

	public String getCode()
	{
		return _code;
	}

	public String getCaption()
	{
		return _caption;
	}
	
	/**
	 * Returns the code string rather than a number, unlike LifeCycleEvent, so callers that handle
	 * ids from both enums cannot treat them all as integers.
	 */
	public Object getId() {
		return _code;
	}

	public String getName() {
		return _caption;
	}
	
	/**
	 * Builds a new list on every call, so callers may change it freely. The nine base metrics
	 * always come first, then the five cumulative ones, then the four carry-over ones. For
	 * example, getMetrics(true, false) returns 14 entries with CREATED_CUMULATIVE at index 9,
	 * while getMetrics(false, false) returns 9.
	 */
	public static List<LifeCycleMetric> getMetrics( boolean includeCumulative, boolean includeCarryOver )
	{
		List<LifeCycleMetric> metrics = new ArrayList<LifeCycleMetric>();
		
		metrics.add( CREATED );
		metrics.add( ACTIVATED );
		metrics.add( RESPONDED );
		metrics.add( RESOLVED );
		metrics.add( CLOSED );
		metrics.add( ACTIVE );
		metrics.add( ACTIVATED_UNCLOSED );
		metrics.add( UNRESOLVED );
		metrics.add( UNCLOSED );

		if( includeCumulative )
		{
			metrics.add( CREATED_CUMULATIVE );
			metrics.add( ACTIVATED_CUMULATIVE );
			metrics.add( RESPONDED_CUMULATIVE );
			metrics.add( RESOLVED_CUMULATIVE );
			metrics.add( CLOSED_CUMULATIVE );
		}
		
		if( includeCarryOver )
		{
			metrics.add( INITIAL_CARRY_OVER_UNRESOLVED );
			metrics.add( INITIAL_CARRY_OVER_UNCLOSED );
			metrics.add( CARRY_OVER_UNRESOLVED );
			metrics.add( CARRY_OVER_UNCLOSED );
		}
		
		return metrics;
	}

	/**
	 * Returns the same four metrics that close the base part of getMetrics, in the same order,
	 * each time in a fresh list.
	 */
	public static List<LifeCycleMetric> getNonBaseMetrics()
	{
		List<LifeCycleMetric> metrics = new ArrayList<LifeCycleMetric>();

		metrics.add( ACTIVE );
		metrics.add( ACTIVATED_UNCLOSED );
		metrics.add( UNRESOLVED );
		metrics.add( UNCLOSED );

		return metrics;
	}
	
	/**
	 * Linear scan over values(); a null or unknown code gives null.
	 */
	public static LifeCycleMetric getByCode( String code )
	{
		for( LifeCycleMetric entry: LifeCycleMetric.values() )
		{
			if( entry.getCode().equals( code ) )
				return entry;
		}
		return null;
	}
}
