package com.lorlarix.footprints.core.taskmanagement.original;

import org.joda.time.DateTime;

//TODO Scheduled task document and explain which methods are going to be used in which module in which views (grid, popup, pdf, etc.)
/**
 * 
 *	@description 	This interface is the base for all task scheduler to implement, it's required by the Task Management Module.
 * The mandatory methods are used for the Panel at the left, but ideally would be nice to follow it for all schedule tasks and their relative screens.
 *	
 */
public interface ScheduledTask extends Comparable<ScheduledTask> {
	/**
	 * @return An unique id in all the system, to identify a scheduled task.
	 * null if it doesn't exists in the database yet (was just created).
	 */
	Long getTaskId();
	
	/**
	 * @return A name for the scheduled task, something meaningful for the user, something similar to "Evaluatin Datasource every minute"
	 */
	String getName();
	
	/**
	 * The {@link ScheduledTaskType}.
	 */
	ScheduledTaskType getTypeName() ;
	
	/**
	 * @return The date and-or time when the task was created.
	 */
	DateTime getCreationDate();
	
	/**
	 * @return The date and-or time of the next execution, or null if the task was simulated.
	 * In any case could be changed depending exceptional 
	 */
	DateTime getNextRunTime();
	
	/**
	* @return The date and-or time of the previous execution.
	*/
	DateTime getPreviousRunTime();
	
	/**
	 * The id of the user who created the Scheduled Task
	 */
	Long getCreatedBy() ;
	
	/**
	 * A description, if it is available
	 */
	String getDescription() ;

	/**
	 * The url of the rest service to be use to run the task manually.
	 */
	String getRestUrl() ;

	/**
	 * Is is repetitive at all
	 */
	Boolean getIsRecurring() ;

	/** 
	 * Which {@link TaskManagerSource} this task belongs to
	 */
	ScheduledTaskType getSource() ;

	/**
	 * The status to use to show the task to the users
	 */
	String getStatus() ;
	
	/**
	 * The icon to show with/next to the status 
	 */
	String getIconStatus() ;

	/**
	 * The report that a report task sends; null for other tasks.
	 */
	default Long getReportId() {
		return null;
	}
	
}
